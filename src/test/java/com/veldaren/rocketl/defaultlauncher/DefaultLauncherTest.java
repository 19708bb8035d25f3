/*
 * Tests the default-home flow against a Robolectric package manager into which installHomeApp can
 * add a competing home activity. The DefaultLauncherService tests run its timer task directly,
 * then read posted notifications by id. Further tests call DefaultLauncher's static entry points
 * on a plain Activity and check the intents started and the values stored in
 * SettingsItemPresenter. The last test binds WindowAlertService to a created instance and counts
 * the overlay windows that showDefaultSteps adds.
 */
package com.veldaren.rocketl.defaultlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.veldaren.rocketl.FakeLauncherActivity;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.windowalert.WindowAlertManager;
import com.veldaren.rocketl.windowalert.WindowAlertService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultLauncherTest {
    /**
     * The application context shared by the notification and settings lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A home app that resolves before this launcher, so this launcher is not the default. */
    static void installHomeApp(String packageName, String label) {
        Context context = RuntimeEnvironment.getApplication();
        // The component is the package plus ".Home", for example
        // com.other.home/com.other.home.Home.
        ComponentName component = new ComponentName(packageName, packageName + ".Home");
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = component.getClassName();
        activity.applicationInfo = appInfo;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = appInfo;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        // MAIN with the HOME and DEFAULT categories is what a home-screen query matches.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(100);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Reads a posted notification by id from the shadow NotificationManager; returns null when
     * none is posted.
     */
    private Notification notification(int id) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void serviceNagsWhileNotDefaultAndStopsOnceDefault() {
        installHomeApp("com.other.home", "Other Home");
        // The service is created but its timer is never scheduled; each test runs DefaultTimerTask
        // by hand for one deterministic pass.
        DefaultLauncherService service = Robolectric.buildService(DefaultLauncherService.class).create().get();

        // DefaultTimerTask is an inner class, so it needs the service instance as its enclosing
        // object.
        service.new DefaultTimerTask().run();
        Notification nag = notification(223);
        assertNotNull(nag);
        Intent tap = shadowOf(nag.contentIntent).getSavedIntent();
        assertEquals(MainLauncher.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_set_default_launcher", tap.getAction());
        // The nag is ongoing, so it cannot be swiped away.
        assertTrue((nag.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Disabling the other home activity takes it out of home resolution; the next pass is
        // expected to cancel the nag.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName("com.other.home", "com.other.home.Home"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        service.new DefaultTimerTask().run();
        assertNull(notification(223));
    }

    @Test
    public void aNewlyInstalledHomeAppGivesItsNotification() {
        DefaultLauncherService service = Robolectric.buildService(DefaultLauncherService.class).create().get();
        // Both passes run on the same service instance, and only the second one sees the newly
        // installed home app.
        service.new DefaultTimerTask().run();
        assertNull(notification(308));

        installHomeApp("com.new.home", "New Home");
        service.new DefaultTimerTask().run();
        assertNotNull(notification(308));
    }

    @Test
    public void makePreferedShowsTheHomeChooserThroughTheFakeLauncher() {
        installHomeApp("com.other.home", "Other Home");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "notification" is the source that is recorded; the fake launcher component is expected
        // to be disabled after the home chooser starts.
        DefaultLauncher.makePrefered(activity, "notification");

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, FakeLauncherActivity.class)));
        SettingsItemPresenter settings = SettingsItemPresenter.getInstance(context);
        assertEquals("notification", settings.getDefaultSource());
        assertTrue(settings.hasShownWalkthroughDefaultPrompt());
    }

    @Test
    public void fullScreenPromptOpensHomeSettingsOnlyForKnownSources() {
        // With the prompt test enabled, whether home settings are opened depends on the source
        // passed in.
        SettingsItemPresenter.getInstance(context).setDefaultPromptTestEnabled();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DefaultLauncher.makePrefered(activity, "settings_row");
        // "settings_row" starts nothing, while "appDrawerDefault" opens the system home settings.
        assertNull(shadowOf(activity).getNextStartedActivity());
        DefaultLauncher.makePrefered(activity, "appDrawerDefault");
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void systemDefaultDialogAnswersOnlyTheSetDefaultAction() {
        installHomeApp("com.other.home", "Other Home");
        // The answer depends only on the action of the activity's intent.
        Activity other = Robolectric.buildActivity(Activity.class, new Intent("something_else")).setup().get();
        assertFalse(DefaultLauncher.showSystemDefaultDialog(other));

        Activity fromNotification = Robolectric.buildActivity(Activity.class, new Intent("action_set_default_launcher")).setup().get();
        assertTrue(DefaultLauncher.showSystemDefaultDialog(fromNotification));
        assertTrue(shadowOf(fromNotification).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void defaultStepsAreShownOnceAsAnOverlayWindow() {
        // Overlay permission is granted so the service can add windows.
        ShadowSettings.setCanDrawOverlays(true);
        WindowAlertService service = Robolectric.buildService(WindowAlertService.class).create().get();
        // Binds to the WindowAlertService class resolve to this created instance, so
        // DefaultLauncher's bind reaches it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WindowAlertService.class), service.onBind(new Intent()));

        DefaultLauncher.showDefaultSteps(context);
        shadowOf(Looper.getMainLooper()).idle();
        // The second call comes after the first has run, yet only one window is expected in total.
        DefaultLauncher.showDefaultSteps(context);

        // Views are counted on the service's own window manager, where overlay windows are added.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        assertTrue(views.get(0) instanceof DefaultWindowView);
        assertNotNull(WindowAlertManager.getInstance().getAlert("default_window_view_overlay"));
    }
}
