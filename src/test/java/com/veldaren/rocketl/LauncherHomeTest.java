package com.veldaren.rocketl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen as Android starts it: LauncherApp, then the manifest's HOME activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHomeTest {
    static final Intent HOME = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

    static void installApp(String packageName, String label, boolean launchable) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = appInfo;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = appInfo;
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        if (launchable) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    static ActivityController<MainLauncher> startHome() {
        ActivityController<MainLauncher> controller = Robolectric.buildActivity(MainLauncher.class, HOME).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static List<String> iconLabels(Launcher launcher) {
        List<String> labels = new ArrayList<>();
        CellLayout screen = launcher.getWorkspace().getScreens().get(0L);
        for (int y = 0; y < screen.getCountY(); y++) {
            for (int x = 0; x < screen.getCountX(); x++) {
                View child = screen.getChildAt(x, y);
                if (child instanceof BubbleTextView) labels.add(((BubbleTextView) child).getText().toString());
            }
        }
        return labels;
    }

    static View icon(Launcher launcher, String label) {
        return launcher.getWorkspace().getFirstMatch((info, v) -> info != null && label.contentEquals(info.title));
    }

    @Test
    public void homeScreenShowsLaunchableAppsInOrder() {
        installApp("com.example.zeta", "Zeta", true);
        installApp("com.example.alpha", "Alpha", true);
        installApp("com.example.hidden", "Hidden", false);
        List<String> labels = iconLabels(startHome().get());
        assertTrue(labels.indexOf("Alpha") >= 0 && labels.indexOf("Alpha") < labels.indexOf("Zeta"));
        assertFalse(labels.contains("Hidden"));
    }

    @Test
    public void tappingAnIconStartsTheApp() {
        installApp("com.example.alpha", "Alpha", true);
        MainLauncher launcher = startHome().get();
        shadowOf(launcher).clearNextStartedActivities();
        icon(launcher, "Alpha").performClick();
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.MainActivity"),
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void droppingAnIconOnUninstallAsksToDeleteItsPackage() {
        installApp("com.example.alpha", "Alpha", true);
        MainLauncher launcher = startHome().get();
        shadowOf(launcher).clearNextStartedActivities();
        launcher.onLongClick(icon(launcher, "Alpha"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View target = launcher.findViewById(com.zaldario.sms.R.id.uninstall_target);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));

        Intent delete = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("com.example.alpha", delete.getData().getSchemeSpecificPart());
    }

    @Test
    public void swipingUpOverTheHomeScreenOpensTheAppDrawer() {
        MainLauncher launcher = startHome().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 105, 100, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 105, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((SlidingDrawer) launcher.findViewById(com.zaldario.sms.R.id.notification_panel)).isOpened());
    }
}
