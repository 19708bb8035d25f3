/*
 * Detects whether this app is the system's home app and runs the flow that asks the user to make
 * it so. isDefaultLauncher, getDefaultLauncherPackageName and makePrefered all go through
 * getDefaultResolveInfo, which resolves the ACTION_MAIN + CATEGORY_HOME intent with
 * MATCH_DEFAULT_ONLY. The prompt paths either fire the home intent, sometimes with
 * FakeLauncherActivity briefly enabled so an extra home app is present, or open the system home
 * settings screen. openDefault records the prompt source in SettingsItemPresenter and shows a
 * guide overlay toast chosen by app flavour and experiment values. Default SharedPreferences hold
 * the last known default flag and a conversion-reported flag, which trackDefaultConversions uses
 * to avoid reporting twice.
 */
package com.veldaren.rocketl.defaultlauncher;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.appsflyer.AppsFlyerLib;
import com.zaldario.sms.R;
import com.veldaren.rocketl.FakeLauncherActivity;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.LauncherAppState;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.util.LauncherUtils;
import com.veldaren.rocketl.util.Utils;
import com.veldaren.rocketl.windowalert.WindowAlert;
import com.veldaren.rocketl.windowalert.WindowAlertManager;

import java.util.Random;

import timber.log.Timber;

/**
 * Static-only helper with no instance state; persisted values live in default SharedPreferences or
 * in the SettingsItemPresenter singleton.
 */
public class DefaultLauncher {

    /**
     * A constant true, so every Timber.d call guarded by it runs.
     */
    private static final Boolean DEBUG = true;

    /**
     * Returns true only when the app is not default and the launching intent's action is
     * "action_set_default_launcher". That true is returned even for the access-launcher flavour,
     * where no prompt is started. In every other case it returns false.
     */
    public static boolean showSystemDefaultDialog(Activity activity) {
        if (!isDefaultLauncher(activity.getApplication())) {
            Intent i = activity.getIntent();
            // A null intent is treated as having no action, so the method returns false.
            String action = i != null ? i.getAction() : null;
            if ("action_set_default_launcher".equals(action)) {
                if (!LauncherUtils.isAccessLauncher()) {
                    Utils.trackEvent("set_default_notification_clicked");
                    // The coupon flavour skips makePrefered and fires the home intent at once
                    // through openDefault; other flavours may instead get the fullscreen settings
                    // route.
                    if (LauncherUtils.isCouponLauncher()) {
                        openDefault(activity, true, "notification");
                    } else {
                        DefaultLauncher.makePrefered(activity, "notification");
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only while the app is the default. The coupon flavour uses SettingsItemPresenter's
     * default flag as its report-once guard and sends the stored prompt source with
     * "app_set_default". Other flavours use the "default_conversion_tracked" preference, which
     * trackWithFramework sets.
     */
    public static void trackDefaultConversions(MainLauncher mainLauncher) {

        if (isDefaultLauncher(mainLauncher.getApplication())) {
            if (LauncherUtils.isCouponLauncher()) {
                SettingsItemPresenter settingsItemPresenter = SettingsItemPresenter.getInstance(mainLauncher.getApplicationContext());
                if (!settingsItemPresenter.getDefault()) {
                    setDefault(mainLauncher.getApplication(), true);
                    Utils.trackEvent("app_set_default", settingsItemPresenter.getDefaultSource());
                    trackWithFramework(mainLauncher);
                }
            } else if (!conversionTracked(mainLauncher.getApplicationContext())) {
                trackWithFramework(mainLauncher);
                if (LauncherUtils.isMessengerLauncher()) {
                    NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mainLauncher);
                    // After reporting, the messenger flavour cancels the notification with id 223.
                    mNotificationManager.cancel(223);
                }
            }
            // This user property is set on every call made while the app is default, not only on
            // the first conversion.
            mainLauncher.mFirebaseAnalytics.setUserProperty("default_launcher", String.valueOf(true));
        }
    }

    public static void setDefault(Application application, boolean b) {
        SettingsItemPresenter settingsItemPresenter = SettingsItemPresenter.getInstance(application);
        settingsItemPresenter.setDefault(b);
    }

    /**
     * Logs "launcher_set_default" to each of the three analytics clients. It then sets the
     * conversion flag, so the non-coupon branch of trackDefaultConversions will not report again.
     */
    private static void trackWithFramework(MainLauncher mainLauncher) {
        mainLauncher.mFirebaseAnalytics.logEvent("launcher_set_default", new Bundle());
        mainLauncher.appEventsLogger.logEvent("launcher_set_default");
        if (LauncherUtils.isMessengerLauncher()) {
            Bundle params = new Bundle();
            params.putString("fb_description", "launcher_set_default");
            // The messenger flavour also logs the standard achievement event, with the conversion
            // name as its description parameter.
            mainLauncher.appEventsLogger.logEvent("fb_mobile_achievement_unlocked", params);
        }
        AppsFlyerLib.getInstance().logEvent(mainLauncher.getApplicationContext(), "launcher_set_default", null);
        setConversionTracked(mainLauncher.getApplicationContext());
    }

    /**
     * Compares against the exact package "com.zaldario.sms". Any failure, or no resolvable
     * home activity, counts as not default.
     */
    public static boolean isDefaultLauncher(Application application) {
        try {
            ResolveInfo resolveInfo = getDefaultResolveInfo(application);
            if (resolveInfo != null) {
                String currentDefault = resolveInfo.activityInfo.packageName;
                if (DEBUG) Timber.d("Default is package: %s", currentDefault);
                // Exact equality only. A package accepted by isAcceptedDefaultLauncher's prefix
                // check still yields false here.
                return "com.zaldario.sms".equals(currentDefault);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uses the same lookup as isDefaultLauncher but returns the resolved package name. It returns
     * null when nothing resolves or when the lookup throws.
     */
    public static String getDefaultLauncherPackageName(Application application) {
        try {
            ResolveInfo resolveInfo = getDefaultResolveInfo(application);
            if (resolveInfo != null) {
                return resolveInfo.activityInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Compares the live state with the flag saved by setCurrentDefault. For example, a saved false
     * while the app is now default gives true. The saved flag is not updated here; it changes only
     * through setCurrentDefault.
     */
    public static boolean hasDefaultChanged(Application application) {
        boolean isDefaultNow = isDefaultLauncher(application);
        boolean wasDefault = getCurrentDefault(application);
        return wasDefault != isDefaultNow;
    }

    /**
     * Callers in this class wrap this call in try/catch, so a package manager failure becomes "not
     * default" or null.
     */
    public static ResolveInfo getDefaultResolveInfo(Application application) throws RuntimeException {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final PackageManager pm = application.getPackageManager();
        return pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Two paths, chosen by isDefaultPromptTestEnabled. The first fires the chooser trick and then
     * either setDefLauncher or openDefault. The second stores the source and, for listed sources
     * only, opens the system home settings. Any exception is printed and swallowed.
     */
    public static void makePrefered(Activity activity, String source) {
        try {
            SettingsItemPresenter settingsItemPresenter = SettingsItemPresenter.getInstance(activity);
            // main Default prompt logic
            if (!settingsItemPresenter.isDefaultPromptTestEnabled()) {
                Utils.trackEvent("old_def_prompt_shown");
                // Fires the home intent once with the fake launcher enabled before the
                // prompt-shown flag is set and the next step runs.
                clearDefaultsForNewAppChooser(activity);
                settingsItemPresenter.setDefaultLauncherPromptShown(true);

                // If a home activity already resolves, setDefLauncher repeats the fake-launcher
                // toggle around openDefault; otherwise openDefault runs directly.
                if (DefaultLauncher.getDefaultResolveInfo(activity.getApplication()) != null) {
                    showClearDefaultsDialog(activity, source);
                } else {
                    openDefault(activity, true, source);
                }
            } else { // fullscreen prompt
                Utils.trackEvent("full_screen_def_prompt_shown");
                SettingsItemPresenter.getInstance(activity).setDefaultSource(source);
                // Match is exact. For example, "walkthrough_default_prompt" without a suffix only
                // stores the source and opens nothing. A null source throws here and is swallowed
                // by the catch.
                if (source.equals("DefaultEmoji")
                        || source.equals("notification")
                        || source.equals("appDrawerDefault")
                        || source.equals("inAppMainLauncherOnResume")
                        || source.equals("walkthrough_default_prompt_1st")
                        || source.equals("walkthrough_default_prompt_2nd")) {
                    Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The calls run back to back on the caller's thread. Because startActivity is asynchronous,
     * the component is set back to its manifest state right after the launch request rather than
     * after the home screen appears.
     */
    public static void clearDefaultsForNewAppChooser(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, FakeLauncherActivity.class);
        // Temporarily enable the fake launcher so that an additional home app is present
        pm.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Start the home intent while the fake launcher is enabled
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Restore the fake launcher to its manifest-defined state
        pm.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Stored under "default_launcher"; hasDefaultChanged compares against it.
     */
    public static void setCurrentDefault(Context context, boolean isDefault) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("default_launcher",
                isDefault).apply();
    }

    /**
     * Defaults to false when never written, so on first use hasDefaultChanged returns true if the
     * app is already default.
     */
    public static boolean getCurrentDefault(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("default_launcher", false);
    }

    private static void showClearDefaultsDialog(final Activity activity, String source) {
        setDefLauncher(activity, source);
    }

    /**
     * Works like clearDefaultsForNewAppChooser, but it launches through openDefault, which also
     * records the source and shows the overlay. Afterwards it sets the fake component to DISABLED
     * instead of its manifest default.
     */
    private static void setDefLauncher(Activity activity, String source) {
        if(DEBUG) Timber.d("setDefLauncher");
        PackageManager pm = activity.getPackageManager();
        ComponentName component = new ComponentName(activity, FakeLauncherActivity.class);
        pm.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        openDefault(activity, true, source);

        pm.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void openDefault(final Activity activity, boolean showHome, String source) {
        // The source is stored before anything is shown, so that trackDefaultConversions can later
        // send it with the conversion.
        SettingsItemPresenter.getInstance(activity).setDefaultSource(source);
        // With showHome false, no home intent is fired, but the overlay logic below still runs.
        if (showHome) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        if (LauncherUtils.isMessengerLauncher()) {
            // Experiment value "a" shows the white guide, "b" the blue one, and "c" only logs an
            // event; any other value does nothing.
            switch (LauncherAppState.getInstance().getExperimentManager().showDefaultOverlay()) {
                case "a":
                    Utils.trackEvent("show_default_overlay_a");
                    showDefaultOverlayToast(R.layout.activity_default_launcher_guideline_white, activity);
                    break;
                case "b":
                    Utils.trackEvent("show_default_overlay_b");
                    showDefaultOverlayToast(R.layout.activity_default_launcher_guideline_blue, activity);
                    break;
                case "c":
                    Utils.trackEvent("disable_default_guidance");
                    break;
                default:
                    break;
            }
        } else if (LauncherUtils.isEmailLauncher()) {
            // The email flavour shows the white guide only when its experiment flag is on and the
            // source is not exactly "walkthrough_default_prompt".
            if (LauncherAppState.getInstance().getExperimentManager().showFunctionDefaultOverlay()
                    && !source.equals("walkthrough_default_prompt")) {
                Utils.trackEvent("show_default_overlay_a");
                showDefaultOverlayToast(R.layout.activity_default_launcher_guideline_white, activity);
            }
        } else { //show default overlay for other brands
            Utils.trackEvent("show_default_overlay_a");
            showDefaultOverlayToast(R.layout.activity_default_launcher_guideline_white, activity);
        }
    }

    /**
     * Shows the inflated layout as a Toast custom view. The messenger flavour with the prompt test
     * enabled gets a plain text toast instead, and the layout goes unused. Exceptions are printed
     * and swallowed.
     */
    private static void showDefaultOverlayToast(int defaultLayout, Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            View layout = inflater.inflate(defaultLayout, null);
            SettingsItemPresenter settingsItemPresenter = SettingsItemPresenter.getInstance(activity);

            int toastDuration = Toast.LENGTH_LONG;
            // set default overlay toast duration for messenger homescreen default prompt test
            if (LauncherUtils.isMessengerLauncher()
                    && settingsItemPresenter.isDefaultPromptTestEnabled() == false) {
                // Messenger flavour without the prompt test: the toast duration is drawn once,
                // saved, and reused on later calls, so each install keeps one duration.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LauncherApp.application);
                if (prefs.contains("mh_default_overlay_display_length")) {
                    // A saved value is logged as "long" only if it equals LENGTH_LONG; any other
                    // value counts as "short".
                    toastDuration = prefs.getInt("mh_default_overlay_display_length", Toast.LENGTH_LONG);
                    if (toastDuration == Toast.LENGTH_LONG) {
                        Utils.trackEvent("mh_def_overlay_long_time");
                    } else {
                        Utils.trackEvent("mh_def_overlay_short_time");
                    }
                } else {
                    // randomly setting 50%-50% short and long
                    int randomNum = new Random().nextInt(2);
                    // nextInt(2) yields 0 or 1. A 0 picks LENGTH_SHORT and a 1 picks LENGTH_LONG,
                    // an even split.
                    if (randomNum == 0) {
                        toastDuration = Toast.LENGTH_SHORT;
                        Utils.trackEvent("mh_def_overlay_short_time");
                    } else {
                        toastDuration = Toast.LENGTH_LONG;
                        Utils.trackEvent("mh_def_overlay_long_time");
                    }

                    // save it in shared preferences
                    final SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putInt("mh_default_overlay_display_length", toastDuration);
                    prefsEditor.apply();
                }
            }

            // messenger fullscreen prompt test
            if (LauncherUtils.isMessengerLauncher()
                    && settingsItemPresenter.isDefaultPromptTestEnabled()) {
                CharSequence text = "Make " + activity.getString(R.string.app_name) + " your default launcher!";
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            } else { // show default overlay prompt
                Toast toast = Toast.makeText(activity, "", toastDuration);
                toast.setView(layout);
                toast.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False until setConversionTracked runs; nothing in this class resets it.
     */
    public static boolean conversionTracked(Context applicationContext) {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("default_conversion_tracked", false);
    }

    public static void setConversionTracked(Context applicationContext) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit().putBoolean("default_conversion_tracked", true).apply();
    }

    /**
     * Shows a floating overlay window with the default launcher steps.
     */
    public static void showDefaultSteps(final Context context) {
        // Inside the transaction's onReady, an alert is added only if none with the key
        // "default_window_view_overlay" is registered, so repeated calls do not stack overlays.
        // Errors passed to onError are ignored.
        final WindowAlertManager manager = WindowAlertManager.getInstance();

        manager.beginTransaction(new WindowAlertManager.WindowAlertTransaction() {
            @Override
            public void onReady() {
                if (manager.getAlert("default_window_view_overlay") == null) {
                    WindowAlert.Builder builder = new WindowAlert.Builder(context, "default_window_view_overlay");
                    builder.setDismissable(true);
                    builder.setDraggable(true);
                    builder.setOptional(false);
                    builder.setDismissable(false);
                    builder.setDraggable(false);
                    builder.setDuration(5000);
                    builder.setPosition(0, 0);
                    builder.setView(new DefaultWindowView(context));
                    WindowAlert alert = builder.build();
                    manager.addAlert(alert);
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Returns false for null, otherwise true if the package starts with any listed prefix. Unlike
     * isDefaultLauncher, a sibling package that only shares a prefix is accepted.
     */
    public static boolean isAcceptedDefaultLauncher(String platformDefault) {
        return platformDefault != null &&
                (platformDefault.startsWith("com.zaldario.") ||
                        platformDefault.startsWith("mobi.deallauncher.") ||
                        platformDefault.startsWith("com.veldaren.") ||
                        platformDefault.startsWith("com.applock.launcher") ||
                        platformDefault.startsWith("com.mobi.sportshub") ||
                        platformDefault.startsWith("finance.trading.cryptocurrency.stocks.forex"));
    }
}
