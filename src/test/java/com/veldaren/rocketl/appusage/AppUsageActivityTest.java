/*
 * Robolectric tests for AppUsageActivity, run with the usage-stats app op both granted and denied.
 * Helpers set the app op mode, register launchable packages in the shadow package manager and feed
 * fake foreground times to the shadow UsageStatsManager. With access, only installed launchable
 * apps are listed, the longest used first. Without access, a walkthrough dialog is shown whose
 * button opens the system usage access screen. The RxJava io scheduler is swapped for trampoline
 * before each test and reset after it.
 */
package com.veldaren.rocketl.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldario.sms.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppUsageActivityTest {
    /**
     * Application context whose system services are Robolectric shadows, so the helpers can
     * configure them.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Trampoline runs io work synchronously on the calling thread, so results are ready once
        // the main looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // RxJavaPlugins is global static state, so without a reset the override would carry into
        // later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    private void setUsageAccess(int mode) {
        // The mode applies to this app's own uid and package for the usage-stats op.
        ShadowAppOpsManager appOps = Shadow.extract(context.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    private void installLaunchableApp(String packageName, String label) {
        // The activity class name is the package name plus ".Main".
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        // nonLocalizedLabel is the label the list later shows, for example "Maps".
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = component.getClassName();
        activity.applicationInfo = appInfo;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = appInfo;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter makes the activity match a launcher-intent query; without it
        // the app would not count as launchable.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void addUsage(String packageName, long foregroundMillis) {
        // Timestamps are relative to the current clock: the first is two hours back and the last
        // is one second back.
        long now = System.currentTimeMillis();
        UsageStats stats = UsageStatsBuilder.newBuilder()
                .setPackageName(packageName)
                .setFirstTimeStamp(now - TimeUnit.HOURS.toMillis(2))
                .setLastTimeStamp(now - 1000)
                .setLastTimeUsed(now - 1000)
                .setTotalTimeInForeground(foregroundMillis)
                .build();
        ShadowUsageStatsManager usageStats = shadowOf(context.getSystemService(UsageStatsManager.class));
        // The stats are stored under INTERVAL_BEST, the bucket the activity must query to see
        // them.
        usageStats.addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    @Test
    public void withUsageAccessListsLaunchableAppsLongestUsedFirst() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        installLaunchableApp("com.example.chat", "Chat");
        installLaunchableApp("com.example.maps", "Maps");
        addUsage("com.example.chat", TimeUnit.MINUTES.toMillis(10));
        addUsage("com.example.maps", TimeUnit.MINUTES.toMillis(70));
        // This package has usage but was never installed; the expected item count of 2 shows it is
        // dropped.
        addUsage("com.example.gone", TimeUnit.MINUTES.toMillis(90));

        AppUsageActivity activity = Robolectric.buildActivity(AppUsageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.app_usage_list);
        // RecyclerView creates child views only after measure and layout; without them
        // findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Maps", ((TextView) first.findViewById(R.id.app_usage_name)).getText().toString());
        // Maps has 70 minutes, which is shown as 1 h 10 min. It sorts ahead of Chat's 10 minutes,
        // and the unlisted package's 90 minutes is ignored.
        assertEquals("1 h 10 min today", ((TextView) first.findViewById(R.id.app_usage_amount)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.app_usage_permission_container).getVisibility());
    }

    @Test
    public void withoutUsageAccessExplainsAndOpensTheUsageAccessScreen() {
        // MODE_ERRORED denies usage access.
        setUsageAccess(AppOpsManager.MODE_ERRORED);

        AppUsageActivity activity = Robolectric.buildActivity(AppUsageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is found by its tag; a different fragment under that tag would make the cast
        // throw ClassCastException.
        AppUsageWalkthruDialog walkthru = (AppUsageWalkthruDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("app_usage_walkthru");
        assertNotNull(walkthru);
        walkthru.requireView().findViewById(R.id.grantPermissionButton).performClick();
        // getNextStartedActivity returns null if the click started nothing, which would fail on
        // the next line.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started.getAction());
        // Without access, the permission container stays visible behind the dialog.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_usage_permission_container).getVisibility());
    }
}
