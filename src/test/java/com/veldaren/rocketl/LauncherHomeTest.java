package com.veldaren.rocketl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherHomeTest {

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

    @Test
    public void homeScreenShowsLaunchableAppsInOrder() {
        installApp("com.example.zeta", "Zeta", true);
        installApp("com.example.alpha", "Alpha", true);
        installApp("com.example.hidden", "Hidden", false);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        List<String> labels = iconLabels(launcher);
        assertEquals("Alpha", labels.get(0));
        assertFalse(labels.contains("Hidden"));
    }

    @Test
    public void swipingUpOverTheHomeScreenOpensTheAppDrawer() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 105, 100, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 105, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((SlidingDrawer) launcher.findViewById(com.zaldario.sms.R.id.notification_panel)).isOpened());
    }

    @Test
    public void tappingAnIconStartsTheApp() {
        installApp("com.example.alpha", "Alpha", true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View icon = launcher.getWorkspace().getFirstMatch((info, v) -> info != null && "Alpha".contentEquals(info.title));
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.MainActivity"), started.getComponent());
    }
}
