/*
 * Static helpers that decide whether this app is the device's home launcher, send the user to
 * choose a launcher, and record the outcome. Default status is read by resolving a HOME intent
 * with MATCH_DEFAULT_ONLY and comparing the resolved package with a fixed name. Results are kept
 * in default shared preferences under keys such as default_launcher and
 * default_conversion_tracked. The flag defaultChecked limits the prompt check to one per process,
 * makePrefered starts HOME, and showDefaultSteps queues an overlay alert through
 * WindowAlertManager.
 */
package com.veldaren.rocketl.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.veldaren.rocketl.FakeLauncherActivity;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.defaultlauncher.DefaultWindowView;
import com.veldaren.rocketl.windowalert.WindowAlert;
import com.veldaren.rocketl.windowalert.WindowAlertManager;

import timber.log.Timber;

public class DefaultLauncher {

    /**
     * Static, so it resets only when the process restarts. No code here clears it.
     */
    private static boolean defaultChecked;

    public static boolean shouldPromptDefaultDialog(final Activity activity) {
        // Only the first call in a process does any work or logs default_check, and later calls
        // return false. The result is true only when the app is not the default and the launching
        // intent lacks the set-default action, which showSystemDefaultDialog handles instead.
        if (defaultChecked) {
            return false;
        }
        defaultChecked = true;
        Timber.d("Check if app is Default");
        Utils.trackEvent("default_check", activity.getApplicationContext(), true);
        if (!isDefaultLauncher(activity.getApplication())) {
            Intent intent = activity.getIntent();
            // A null intent is treated as having no action, so in that case the result is true.
            return !"action_set_default_launcher".equals(intent != null ? intent.getAction() : null);
        }
        return false;
    }

    public static boolean showSystemDefaultDialog(Activity activity) {
        // Returns true and calls makePrefered only when the app is not the default and the
        // activity was opened with the set-default action.
        if (!isDefaultLauncher(activity.getApplication())) {
            Intent intent = activity.getIntent();
            if ("action_set_default_launcher".equals(intent != null ? intent.getAction() : null)) {
                Utils.trackEvent("set_default_notification_clicked", activity.getApplicationContext());
                makePrefered(activity);
                return true;
            }
        }

        return false;
    }

    public static boolean trackDefaultConversions(final MainLauncher launcher) {
        // Logs the set-default conversion to Firebase, Facebook and AppsFlyer at most once while
        // the default_conversion_tracked preference persists. Once that is recorded, later calls
        // only set the Firebase user property and return false. The result is false whenever the
        // app is not the default.
        if (isDefaultLauncher(launcher.getApplication())) {
            if (!conversionTracked(launcher.getApplicationContext())) {
                launcher.mFirebaseAnalytics.logEvent("launcher_set_default", new Bundle());
                launcher.appEventsLogger.logEvent("launcher_set_default");
                AppsFlyerLib.getInstance().trackEvent(launcher.getApplicationContext(), "launcher_set_default", null);
                setConversionTracked(launcher.getApplicationContext());

                return true;
            } else {
                launcher.mFirebaseAnalytics.setUserProperty("default_launcher", String.valueOf(true));
            }
        }

        return false;
    }

    public static boolean isDefaultLauncher(Application application) {
        try {
            final ResolveInfo resolveInfo = getDefaultResolveInfo(application);
            // A null resolution, an exception or any other package name yields false.
            if(resolveInfo != null) {
                final String packageName = resolveInfo.activityInfo.packageName;
                Timber.d("Default is package: " + packageName);
                return "com.zaldario.sms".equals(packageName);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static String getDefaultLauncherPackageName(Application application) {
        try {
            final ResolveInfo resolveInfo = getDefaultResolveInfo(application);
            if(resolveInfo != null) {
                return resolveInfo.activityInfo.packageName;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean hasDefaultChanged(Application application) {
        boolean isDefault = isDefaultLauncher(application);
        // Compares the stored flag (false when never written) with the live check. It does not
        // update the flag; setCurrentDefault records the new state. For example, stored false with
        // live true gives true.
        boolean hasChanged = getCurrentDefault(application) != isDefault;

        return hasChanged;
    }

    public static String getLastDefaultAttemptSource(Context context) {
        // Falls back to not_found when the key is absent. No method here writes this key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("last_default_attempt_src", "not_found");
    }

    static ResolveInfo getDefaultResolveInfo(final Application application) throws RuntimeException {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // The result may be null, and every caller checks for that before reading activityInfo.
        ResolveInfo resolveInfo = application.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfo;
    }

    public static void makePrefered(Activity activity) {
        try {
            final ResolveInfo resolveInfo = getDefaultResolveInfo(activity.getApplication());
            // Any non-null resolution goes through the component toggle in setDefLauncher, and
            // only a null one starts HOME directly. Exceptions are printed and swallowed.
            if (resolveInfo != null) {
                showClearDefaultsDialog(activity);
            } else {
                openDefault(activity);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setCurrentDefault(Context context, boolean isDefault) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("default_launcher", isDefault).apply();
    }

    public static boolean getCurrentDefault(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("default_launcher", false);
    }


    private static void showClearDefaultsDialog(Activity activity) {
        setDefLauncher(activity);
    }
    private static void setDefLauncher(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        // FakeLauncherActivity is enabled just before HOME is started and disabled again once
        // startActivity returns. DONT_KILL_APP keeps this process running across both state
        // changes.
        ComponentName componentName = new ComponentName(activity, FakeLauncherActivity.class);
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        openDefault(activity);

        packageManager.setComponentEnabledSetting
                (componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
    private static void openDefault(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static boolean conversionTracked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("default_conversion_tracked", false);
    }

    public static void setConversionTracked(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("default_conversion_tracked", true).apply();
    }

    public static void showDefaultSteps(Context context) {
        WindowAlertManager manager = WindowAlertManager.getInstance();
        manager.beginTransaction(new WindowAlertManager.WindowAlertTransaction() {
            @Override
            public void onReady() {
                // If the overlay alert is already added, don't add it again
                if (manager.getAlert("default_window_view_overlay") != null) {
                    return;
                }

                // Alerts are keyed by this id, which is how the check above finds an existing
                // overlay. The alert shows a DefaultWindowView at position 0,0 with a duration of
                // 5000.
                WindowAlert alert = new WindowAlert.Builder(context, "default_window_view_overlay")
                        .setDismissable(true)
                        .setDraggable(true)
                        .setOptional(false)
                        .setDismissable(false)
                        .setDraggable(false)
                        .setDuration(5000)
                        .setPosition(0, 0)
                        .setView(new DefaultWindowView(context))
                        .build();

                manager.addAlert(alert);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public static boolean isAcceptedDefaultLauncher(String currentDefaultPackage) {
        // Null is rejected first. After that, a package under either of two fixed prefixes is
        // accepted, and every other package gives false.
        return currentDefaultPackage != null &&
                (currentDefaultPackage.startsWith("com.zaldario.") ||
                currentDefaultPackage.startsWith("com.veldaren."));
    }
}
