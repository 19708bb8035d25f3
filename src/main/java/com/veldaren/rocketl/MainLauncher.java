/*
 * Runs the launcher's home activity on top of the Launcher base class. It holds a splash screen
 * until all apps are bound, starts attribution and analytics, and builds the launcher model and
 * notification panel either at once or after a remote-config fetch. On each resume it uses stored
 * settings and flavor checks to choose between the walkthrough, the right-swipe prompt and the
 * make-default dialog. Intents delivered to a running instance go through onNewIntent, which
 * handles inbox navigation, news page toggles, icon packs, push-notification screens and keyboard
 * prompts. Shared state includes the static flags, the app-drawer counter and the countdown flag
 * that rate-limits the default prompt.
 */
package com.veldaren.rocketl;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zaldario.sms.R;
import com.veldaren.rocketl.appusage.AppUsageActivity;
import com.veldaren.rocketl.customcontent.RightSwipeContentView;
import com.veldaren.rocketl.customcontent.firebase.RemoteConfigFetchListener;
import com.veldaren.rocketl.customcontent.firebase.RemoteConfigManager;
import com.veldaren.rocketl.customcontent.sms.ContactsActivity;
import com.veldaren.rocketl.customcontent.sms.DummySmsIconActivity;
import com.veldaren.rocketl.customcontent.sms.SMSLiteTracking;
import com.veldaren.rocketl.customcontent.sms.SmsFaqActivity;
import com.veldaren.rocketl.customcontent.sms.SmsPlacement;
import com.veldaren.rocketl.customcontent.sms.WalkthroughActivity;
import com.veldaren.rocketl.customcontent.sms.customizetheme.CustomizeThemeActivity;
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxView;
import com.veldaren.rocketl.customcontent.sms.share.ShareMessengerFragment;
import com.veldaren.rocketl.customcontent.sms.walkthrough.MainDefaultDialog;
import com.veldaren.rocketl.defaultlauncher.DefaultLauncher;
import com.veldaren.rocketl.defaultlauncher.DefaultLauncherService;
import com.veldaren.rocketl.di.MainLauncherComponent;
import com.veldaren.rocketl.di.MainLauncherComponentFactory;
import com.veldaren.rocketl.emojistore.Injection;
import com.veldaren.rocketl.emojistore.ui.CurrencyActivity;
import com.veldaren.rocketl.emojistore.ui.EmojiActivity;
import com.veldaren.rocketl.emojistore.ui.SeasonalPushActivity;
import com.veldaren.rocketl.eventracking.LauncherTracker;
import com.veldaren.rocketl.experiments.ExperimentManager;
import com.veldaren.rocketl.homedefault.HomeDefaultWorkspace;
import com.veldaren.rocketl.iap.BillingRepository;
import com.veldaren.rocketl.iap.BillingViewModel;
import com.veldaren.rocketl.iap.DiscountActivity;
import com.veldaren.rocketl.iap.IapActivity;
import com.veldaren.rocketl.iap.localdb.CoinsStatus;
import com.veldaren.rocketl.keyboard.KeyboardDownloadDialog;
import com.veldaren.rocketl.keyboard.KeyboardEnableDialog;
import com.veldaren.rocketl.keyboard.KeyboardSwitchDialog;
import com.veldaren.rocketl.keyboard.KeyboardUtils;
import com.veldaren.rocketl.migrations.AppLockMigration;
import com.veldaren.rocketl.migrations.CoronavirusMigration;
import com.veldaren.rocketl.migrations.HelpTutorialMigration;
import com.veldaren.rocketl.migrations.HideAppsMigration;
import com.veldaren.rocketl.migrations.LauncherAppsMigration;
import com.veldaren.rocketl.migrations.VeldaRenBrowserMigration;
import com.veldaren.rocketl.search.SearchActivity;
import com.veldaren.rocketl.search.SearchActivityBrowser;
import com.veldaren.rocketl.services.DealsService;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.themes.ThemeLauncherManager;
import com.veldaren.rocketl.themes.packs.IconPackManager;
import com.veldaren.rocketl.util.LauncherUtils;
import com.veldaren.rocketl.util.TrackingRetention;
import com.veldaren.rocketl.util.Utils;
import com.veldaren.rocketl.views.LauncherLoadingDialog;
import com.veldaren.rocketl.views.NotificationPanel;
import com.veldaren.rocketl.walkthrough.PromptFlowController;
import com.veldaren.rocketl.walkthrough.RightSwipeDialog;
import com.veldaren.rocketl.walkthrough.newintro.IntroDialogFragment;
import com.veldaren.rocketl.windowalert.WindowAlertManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class MainLauncher extends Launcher implements EasyPermissions.PermissionCallbacks,
        LauncherLoadingDialog.FirstLaunchProgressListener, IntroDialogFragment.OnIntroListener,
        RightSwipeDialog.OnSwipeRightListener {
    /**
     * Static handle to the most recently created instance, assigned in onCreate; any reader sees
     * whichever activity was created last.
     */
    public static MainLauncher mainLauncher;
    public HomeDefaultWorkspace homeDefaultWorkspace;
    public FirebaseAnalytics mFirebaseAnalytics;
    public PromptFlowController promptFlowController;
    public RightSwipeDialog rightSwipeDialog;
    public AppEventsLogger appEventsLogger;
    /**
     * Counter that decides which make-default path onResume takes. onCreate adds 1, onNewIntent
     * adds 1 for every action except "action_view_inbox_from_chat", and a non-default onResume
     * adds 1. It is reset to 0 whenever onResume reaches the prompt decision. Example: onCreate
     * makes it 1 and the first non-default resume makes it 2, so 2 > 1 picks "appDrawerDefault". A
     * later plain resume makes it only 1 and falls through to the countdown path.
     */
    public int showMakeDefaultFlagForAppDrawer = 0;
    /**
     * swipeRightFromContactWidgetFlag is set by smsEnableFromContactWidget so that entry point
     * shows the right-swipe dialog at most once per process, because the flag is static.
     */
    public static boolean swipeRightFromContactWidgetFlag = false, recordInboxSpamCountRecordFlag = false,
            recordInboxTabPlacementImpressionFlag = false, showChatGuiderFlag = false;
    /**
     * isFirstLaunch is true from onCreate until the end of the first onResume. It labels the
     * app_open event as "start" or "resume" and gates showLauncherLoadingDialog.
     * countDownShowSmsEnableFlag is set only by the five-minute timer's onFinish.
     */
    private boolean isFirstLaunch = false, countDownShowSmsEnableFlag;
    /**
     * The splash screen polls this flag and stays up while it is true; bindAllApplications clears
     * it. Because it is static, it stays false for later instances in the same process, so those
     * do not hold the splash.
     */
    public static boolean isLoading = true;

    /**
     * Passed to WindowAlertManager.startWindowAlertService; it only logs connect and disconnect
     * and keeps no reference to the binder.
     */
    private ServiceConnection windowAlertServiceConn = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            Timber.d("Window Alert Service Connected");
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Timber.d("Window Alert Service Disconnected");
        }
    };
    /**
     * True means the next qualifying onResume may show the main default dialog. That path clears
     * it every time it runs, and it returns to true only when restTimerMakeDefault finishes.
     */
    private boolean countDownShowMakeDefaultFlag = true;
    private CountDownTimer restTimerMakeDefault;
    /**
     * Field initializers run before the constructor body, so the experiment manager is available
     * for the timer length below; this needs LauncherAppState to exist before the activity is
     * constructed.
     */
    private ExperimentManager experimentManager = LauncherAppState.getInstance().getExperimentManager();

    public MainLauncher() {
        // The duration is the experiment's prompt cap in minutes times 60000 ms, with a tick each
        // minute. A cap of 3 gives 180000 ms. A cap of 0 makes CountDownTimer call onFinish
        // immediately on start, so the prompt is re-armed at once.
        restTimerMakeDefault = new CountDownTimer(experimentManager.getSmsMainDefaultPromptCap() * 60000, 60000) {
            public void onTick(long millisUntilFinished) {
                // Converts the remaining milliseconds to seconds for the log; 120000 ms logs 120.
                Timber.i("restTimerMakeDefault seconds remaining: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                Timber.i("restTimerMakeDefault done!");
                // Re-arms the make-default prompt so the next resume that reaches the countdown
                // branch can show it again.
                countDownShowMakeDefaultFlag = true;
                restTimerMakeDefault.cancel();
            }
        };

        // A fixed 300000 ms (five-minute) timer that ticks each minute; its onFinish is the only
        // place that sets countDownShowSmsEnableFlag.
        new CountDownTimer(300000, 60000) {
            public void onTick(long millisUntilFinished) {
                Timber.i("restTimerMakeSmsEnable seconds remaining: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                Timber.i("restTimerMakeSmsEnable done!");
                countDownShowSmsEnableFlag = true;
                cancel();
            }
        };
    }

    /**
     * Created only for the messenger flavor in initSmsViewModel and null otherwise, which is why
     * onResume and onWalkthroughDismiss check it before use.
     */
    private BillingViewModel billingViewModel;
    /**
     * Holds the last CoinsStatus delivered by the LiveData observer registered in onResume.
     */
    private CoinsStatus coins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The AndroidX splash screen is installed before super.onCreate. Its keep-on-screen
        // condition is re-evaluated until bindAllApplications sets isLoading to false.
        final SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        splashScreen.setKeepOnScreenCondition(() -> isLoading);

        super.onCreate(savedInstanceState);


        // The static handle is published and dependencies are injected before any attribution,
        // service or UI setup below runs.
        mainLauncher = this;
        getComponent().inject(this);

        initAppFlyer();

        // Set on every creation so the first resume of this instance counts as a start; onResume
        // clears it at its end.
        isFirstLaunch = true;
        // The coupon flavor skips the default-launcher service here and starts it from onResume
        // once the walkthrough has been shown. For the email flavor, nextInt(2) returns 0 or 1, so
        // about half of launches store a deferred-notification flag for onResume instead of
        // binding the service now. Every other case tracks the event and binds the service
        // immediately.
        if (!LauncherUtils.isCouponLauncher()) {
            if (LauncherUtils.isEmailLauncher() && new Random().nextInt(2) == 1) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("emailHomeDelayDefaultNotification", true).apply();
            } else {
                Utils.trackEvent("messenger_home_show_default_notification");
                initDefaultService();
            }
        }
        // Builds the launcher model and panel, either directly or after a remote-config fetch,
        // depending on Play services availability.
        handleRemoteConfigAndLaunchUi();
        if (LauncherUtils.isMessengerLauncher()) {
            initSmsViewModel();
        }

        Timber.i("onCreate()");

        // First increment of the app-drawer counter; a resume that follows then brings it to 2.
        showMakeDefaultFlagForAppDrawer++;
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Builds a new activity component from the application component on each call; the cast needs
     * the application object to be a LauncherApp.
     */
    MainLauncherComponent getComponent() {
        LauncherApp application = (LauncherApp) LauncherApp.application;
        return MainLauncherComponentFactory.getInstance().createActivityComponent(application.getAppComponent());
    }

    /**
     * Keeps the launcher root hidden (alpha 0 and GONE) while items bind;
     * animateHomescreenVisibility reveals it again from finishBindingItems.
     */
    @Override
    public void startBinding() {
        super.startBinding();
        View launcherView = findViewById(R.id.launcher);
        launcherView.setAlpha(0f);
        launcherView.setVisibility(View.GONE);
    }

    /**
     * ViewModelProvider is scoped to this activity, so repeated calls return the same
     * BillingViewModel until the activity is finished.
     */
    public void initSmsViewModel() {
        billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
    }

    @Override
    protected void onResume() {
        Timber.i("MainLauncher onResume()");
        // Messenger and email flavors re-query purchases on every resume, so entitlements bought
        // elsewhere are picked up.
        if (LauncherUtils.isMessengerLauncher() || LauncherUtils.isEmailLauncher()) {
            BillingRepository.Companion.getInstance(LauncherApp.application).queryPurchasesAsync();
        }
        // Attached on every resume and detached in onDestroy; the controller is used below for the
        // swipe and walkthrough checks.
        promptFlowController.attachView(this);

        // The deferred default notification stored in onCreate fires only once the walkthrough
        // default prompt has been shown and only while this app is not the default launcher. The
        // flag is cleared after it fires, so it runs once. If the app is already default, the flag
        // stays stored.
        if (SettingsItemPresenter.getInstance(this).hasShownWalkthroughDefaultPrompt()) {
            promptFlowController.shouldShowRightSwipePrompt();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isHomeDelayDefaultNotification = defaultSharedPreferences.getBoolean("emailHomeDelayDefaultNotification", false);
            if (isHomeDelayDefaultNotification && !DefaultLauncher.isDefaultLauncher(LauncherApp.application)) {
                Utils.trackEvent("messenger_home_delay_default_notification");
                initDefaultService();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("emailHomeDelayDefaultNotification", false).apply();
            }
        }


        // LauncherAppState's first-launch flag separates routine resumes from the one-time
        // onFirstOpen path, which clears that flag.
        if (!LauncherAppState.getInstance().isFirstLaunch()) {

            // Walkthrough selection. If the walkthrough was not shown and the app is not default,
            // it starts at point 0. If it was not shown but the SMS flow requested it, it starts
            // at point 1 and the request is cleared. If it was shown and no SMS request is
            // pending, the right-swipe dialog is tried. A default launcher that never showed the
            // walkthrough and has no SMS request takes none of these branches.
            if (!SettingsItemPresenter.getInstance(this).hasShownWalkthrough() && !DefaultLauncher.isDefaultLauncher(getApplication())) {
                startWalkthrough(0);

            } else if (LauncherAppState.getInstance().isWalkthroughFromSmsShowFlag()
                    && !SettingsItemPresenter.getInstance(this).hasShownWalkthrough()) {
                startWalkthrough(1);
                LauncherAppState.getInstance().setWalkthroughFromSmsShowFlag(false);
            } else if (!LauncherAppState.getInstance().isWalkthroughFromSmsShowFlag()
                    && SettingsItemPresenter.getInstance(this).hasShownWalkthrough()) {
                showRightSwipeDialog();
            }

            // The skip count is persisted and incremented on each resume while the app is not
            // default. The prompt only appears after the walkthrough and from the second counted
            // resume onward. Example: the first resume stores 1 and shows nothing; the second
            // stores 2 and reaches the dialog choice.
            if (!DefaultLauncher.isDefaultLauncher(getApplication())) {
                showMakeDefaultFlagForAppDrawer++;

                int makeDefaultSkipCountTemp = SettingsItemPresenter.getInstance(this).getMakeDefaultSkipCountFlag();
                makeDefaultSkipCountTemp++;
                SettingsItemPresenter.getInstance(this).setMakeDefaultSkipCountFlag(makeDefaultSkipCountTemp);
                Timber.i("makeDefaultSkipCountTemp " + makeDefaultSkipCountTemp);
                if (SettingsItemPresenter.getInstance(this).hasShownWalkthrough() && makeDefaultSkipCountTemp > 1) {
                    // A counter above 1 means onCreate or onNewIntent ran since the last decision,
                    // so the prompt is tagged as coming from outside the app.
                    if (showMakeDefaultFlagForAppDrawer > 1) {
                        Timber.i("return from app drawer");
                        Utils.trackEvent("messenger_wt_def_prompt_show_from_outside");
                        showMainDefaultDialog("appDrawerDefault");
                    } else {
                        // The dialog shows only while the countdown flag is set, and the timer
                        // starts at the same moment. The flag is cleared whether or not the dialog
                        // showed, so later resumes are suppressed until the timer finishes. The
                        // time-cap event is sent once, persisted, and only when the cap is
                        // non-zero.
                        if (countDownShowMakeDefaultFlag) {
                            //tracking time cap
                            if (experimentManager.getSmsMainDefaultPromptCap() != 0 && !SettingsItemPresenter.getInstance(this).hasTrackedMakeDefaultTimeCap()) {
                                Utils.trackEvent("messenger_main_default_prompt_time_cap", String.valueOf(experimentManager.getSmsMainDefaultPromptCap()));
                                SettingsItemPresenter.getInstance(this).setTrackedMakeDefaultTimeCap(true);
                            }
                            showMainDefaultDialog("inAppMainLauncherOnResume");
                            restTimerMakeDefault.start();
                        }
                        countDownShowMakeDefaultFlag = false;
                    }

                    // Resets the counter so the next decision needs fresh increments from
                    // onCreate, onNewIntent or this resume.
                    showMakeDefaultFlagForAppDrawer = 0;
                }
            }

            // Log app open event
            Utils.trackEvent("app_open", isFirstLaunch ? "start" : "resume");
            // These tracking calls and the non-blocking remote-config refresh run on every
            // non-first resume; passing false means the fetch never rebuilds the launcher UI.
            trackAppUpdateIfApplicable();
            fetchRemoteConfigData(false);

            DefaultLauncher.trackDefaultConversions(this);

            TrackingRetention.INSTANCE.checkForPendingRetentionEvents(this, appEventsLogger);

            // The extra defaults to 0 when absent. The block runs only when the value differs from
            // the stored one and then stores the new value, so it runs once per change rather than
            // on every resume.
            int launcherDefaultSetting = getIntent().getIntExtra("launcher_default_setting", 0);
            if (launcherDefaultSetting != LauncherAppState.getInstance().getLauncherDefaultSetting()) {
                if (!DefaultLauncher.showSystemDefaultDialog(this) &&
                        !promptFlowController.shouldShowWalkthrough() && LauncherUtils.isAccessLauncher()) {
                    // For the access flavor, when the user enabled the keyboard service but it is
                    // not the running default, a check is scheduled on the base-class handler
                    // after a 10000 ms delay.
                    boolean userEnabledKeyboardService = SettingsItemPresenter.getInstance(this).isKeyboardServiceEnabled();
                    if (userEnabledKeyboardService && !KeyboardUtils.INSTANCE.isDefaultKeyboardServiceRunning(this)) {
                        //Start checking for keyboard default every 12 hrs
                        mHandler.postDelayed(() -> KeyboardUtils.INSTANCE.startCheckingForKeyboardDefault(getApplicationContext(), 43200000), 10000);
                    }
                }

                LauncherAppState.getInstance().setLauncherDefaultSetting(launcherDefaultSetting);
            }

            // In the messenger flavor, each resume registers an observer tied to this activity's
            // lifecycle; coins keeps the latest value it receives. The map starts event_data at
            // "0" and replaces it with the coin amount when a value is already known.
            if (LauncherUtils.isMessengerLauncher()) {
                if (billingViewModel != null) {
                    billingViewModel.getCoinsStatusLiveData().observe(this, new Observer<CoinsStatus>() {
                        @Override
                        public void onChanged(CoinsStatus coinsStatus) {
                            coins = coinsStatus;
                        }
                    });
                    Map<String, String> properties = new HashMap<>();
                    properties.put("event_data", "0");
                    if (coins != null) {
                        properties.put("event_data", "" + coins.getAmount());
                    }

                }
            }
          // The browser migration is skipped for the messenger, mindful, access and sports
          // flavors. The same migrations also run from onLoaderTaskFinished and onNewIntent.
          if(!LauncherUtils.isMessengerLauncher() && !LauncherUtils.isMindfulLauncher() && !LauncherUtils.isAccessLauncher() && !LauncherUtils.isSportsLauncher()){
            VeldaRenBrowserMigration.INSTANCE.doMigration(this, this);
          }

            // This exclusion list also leaves out the email flavor, unlike the matching check in
            // onLoaderTaskFinished.
            if(!LauncherUtils.isNewsLauncher() && !LauncherUtils.isAccessLauncher() && !LauncherUtils.isShieldLauncher() && !LauncherUtils.isEmailLauncher() && !LauncherUtils.isSportsLauncher()){
                CoronavirusMigration.INSTANCE.doMigration(this, this);
            }


            // The coupon flavor starts the default-launcher and deals services only after the
            // walkthrough has been shown, which makes up for skipping them in onCreate.
            if (LauncherUtils.isCouponLauncher()) {
                SettingsItemPresenter settingsItemPresenter = SettingsItemPresenter.getInstance(this);
                boolean taskCompleted = settingsItemPresenter.hasRightSwipePromptBeenShown();
                if (settingsItemPresenter.hasShownWalkthrough()) {
                    initDefaultService();
                    initDealsService();
                }
            }
        } else {
            onFirstOpen();
        }
        // After the first resume, app_open reports "resume" and showLauncherLoadingDialog without
        // the force flag shows nothing.
        isFirstLaunch = false;

        // The window-alert service starts only when permission has not been requested through the
        // manager and it already holds the permissions.
        if (!WindowAlertManager.getInstance().isPermissionRequested()) {
            initWindowAlert();
        }
        // Non-messenger flavors close the notification drawer on every return to the home screen.
        if ((notificationPanel != null) && !LauncherUtils.isMessengerLauncher()) {
            notificationPanel.slidingDrawer.close();
        }
        // Reads getIntent for an image share; onNewIntent calls setIntent, so shares that arrive
        // at a running instance are seen here too.
        if (LauncherUtils.isMessengerLauncher()) {
            onSharedIntent();
        }
        // super.onResume runs last, after every prompt and tracking decision above.
        super.onResume();

    }

    /**
     * Compares the stored app version with the build's version constant. An empty stored value
     * counts as a fresh install: the constant is stored and no event is sent. A different
     * non-empty value sends app_updated with the old version and then stores the constant. An
     * equal value does nothing.
     */
    private void trackAppUpdateIfApplicable() {
        SettingsItemPresenter settingsItemPresenter = SettingsItemPresenter.getInstance(this);
        String storedAppVersion = settingsItemPresenter.getLastStoredAppVersion();

        if (!"3.0.31".equals(storedAppVersion) && !storedAppVersion.equals("")) {
            Utils.trackEvent("app_updated", storedAppVersion);
            settingsItemPresenter.setAppVersion("3.0.31");
        } else if (storedAppVersion.equals("")) {
            settingsItemPresenter.setAppVersion("3.0.31");
        }
    }

    @Override
    public void clearPendingBinds() {
        super.clearPendingBinds();
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        super.bindAllApplications(apps);
        // Clearing this ends the splash screen's keep condition set in onCreate.
        isLoading = false ;
        Timber.d("Apps Binded");

        // Lays out the default workspace from the full bound app list, then refreshes the
        // notification panel's app feed through updateCustomContent.
        homeDefaultWorkspace.layoutDefaultWorkspace(this, apps);
        initQuickShortcuts(apps);

        updateCustomContent();
    }

    @Override
    public void bindAppsAdded(ArrayList<Long> newScreens,
                              ArrayList<ItemInfo> addNotAnimated, ArrayList<ItemInfo> addAnimated,
                              ArrayList<AppInfo> newApps) {
        // Only logs beyond the base behaviour; the application's app list is read but not changed.
        super.bindAppsAdded(newScreens, addNotAnimated, addAnimated, newApps);
        Timber.d("Apps Added");
        ArrayList<AppInfo> allApps = ((LauncherApp) getApplication()).appInfoList;

    }

    @Override
    public void bindAppsUpdated(ArrayList<AppInfo> apps) {
        super.bindAppsUpdated(apps);
        Timber.d("Apps Updated");
    }

    @Override
    public void finishBindingItems() {
        super.finishBindingItems();
        Timber.d("LauncherModel finished, callback call in MainLauncher");

        // Dismisses the first-launch loading dialog before fading in the home screen, so both do
        // not appear together.
        removeExistingFirstLaunchLoadingDialog();
        animateHomescreenVisibility();

        // If home default settings are set
        if (homeDefaultWorkspace != null && homeDefaultWorkspace.shouldUpdateHomeDefaultWorkspace(this)) {
            homeDefaultWorkspace.layoutDefaultWorkspace(this, ((LauncherApp) LauncherApp.application).appInfoList);
        }

        Workspace workspace = getWorkspace();
        // Workspace setup and left-side custom content invalidation happen after binding, when all
        // items exist.
        workspace.initWorkspace();
        invalidateCustomContentToLeft();

        // Only the access flavor runs its walkthrough hook after binding finishes.
        if (LauncherUtils.isAccessLauncher()) {
            initAccessWalkThrough();
        }
    }

    private void initQuickShortcuts(List<AppInfo> apps) {
    }

    @Override
    public void onLoaderTaskFinished() {
        super.onLoaderTaskFinished();

        // The same flavor-gated migrations as onResume run once the loader task finishes, so they
        // also apply before any resume.
        if (!LauncherUtils.isMessengerLauncher() && !LauncherUtils.isMindfulLauncher() && !LauncherUtils.isAccessLauncher() && !LauncherUtils.isSportsLauncher()) {
            VeldaRenBrowserMigration.INSTANCE.doMigration(this, this);
        }

        if(!LauncherUtils.isNewsLauncher() && !LauncherUtils.isAccessLauncher() && !LauncherUtils.isShieldLauncher() && !LauncherUtils.isSportsLauncher())
            CoronavirusMigration.INSTANCE.doMigration(this, this);
        // The help tutorial migration runs only for the email flavor.
        if (LauncherUtils.isEmailLauncher())
            HelpTutorialMigration.INSTANCE.doMigration(this,this);

        if (LauncherUtils.isMessengerLauncher()) {

            // The listed activity classes are handed to LauncherAppsMigration, which builds a
            // launcher-apps folder named from the string resource.
            List<Class> mSystemAppsList = new ArrayList<>();
            mSystemAppsList.add(SmsFaqActivity.class);
            mSystemAppsList.add(AppUsageActivity.class);
            mSystemAppsList.add(ContactsActivity.class);
            mSystemAppsList.add(EmojiActivity.class);
            mSystemAppsList.add(DummySmsIconActivity.class);
            mSystemAppsList.add(SearchActivityBrowser.class);
            mSystemAppsList.add(SearchActivity.class);
            mSystemAppsList.add(CustomizeThemeActivity.class);

            LauncherAppsMigration launcherAppsMigration = LauncherAppsMigration.INSTANCE;
            launcherAppsMigration.createLauncherApps(this, getString(R.string.folder_launcher_apps), 1, mSystemAppsList);
        }


        // The shield flavor migrates the app-lock and hide-apps icons and then notifies the
        // workspace so each icon is refreshed after its migration.
        if(LauncherUtils.isShieldLauncher()){
            Timber.d("Adding Shield Launcher Icon to Home Screen");

            AppLockMigration.INSTANCE.doMigration(this,this);
            AppLockMigration.INSTANCE.notifyIcon(getWorkspace());

            HideAppsMigration.INSTANCE.doMigration(this,this);
            HideAppsMigration.INSTANCE.notifyIcon(getWorkspace());
        }
    }

    public boolean shouldRecordImpression() {
        return false;
    }

    /**
     * Shows the dialog at most once across launches: it checks the persisted shown flag, then sets
     * it right after showing. It also needs the walkthrough to have been shown.
     */
    private void showRightSwipeDialog() {
        Timber.i("showRightSwipeDialog() " + SettingsItemPresenter.getInstance(this).hasRightSwipePromptBeenShown());
        if (!SettingsItemPresenter.getInstance(this).hasRightSwipePromptBeenShown()
                && SettingsItemPresenter.getInstance(this).hasShownWalkthrough()) {
            rightSwipeDialog = new RightSwipeDialog();
            rightSwipeDialog.show(getSupportFragmentManager(), getString(R.string.settings_pref_right_swipe));
            SettingsItemPresenter.getInstance(this).setRightSwipeShown(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.i("onNewIntent");
        // super.onNewIntent has already run, so a null intent only stops the routing below.
        if (intent == null) {
            return;
        }
        // The action checks below are separate ifs rather than an else-if chain, so each
        // applicable block runs. The extras block runs for any action.
        String action = intent.getAction();
        SettingsItemPresenter settingsItemPresenter = SettingsItemPresenter.getInstance(this);
        if ("com.zaldario.sms.action.VIEW_SMS".equals(action)) {
            settingsItemPresenter.setInboxOpenSource("hot_seat_icon_clicked_inbox");
            showWorkspace(false);
            // fromWidget is true only when the inbox_open_source extra exists and equals
            // "sms_widget"; any other value opens the inbox as a hot-seat click.
            moveToSmsView(intent.hasExtra("inbox_open_source") && intent.getStringExtra("inbox_open_source").equals("sms_widget"));
        }
        // Returning from a chat shows page 0 without firing page-switch listeners. Every other
        // action, including none, counts toward the app-drawer counter used in onResume.
        if ("action_view_inbox_from_chat".equals(action)) {
            settingsItemPresenter.setInboxOpenSource("back_from_chat_inbox");
            showWorkspace(false);
            getWorkspace().setCurrentPageWithOutNotifyPageSwitchListener(0);
        } else {
            showMakeDefaultFlagForAppDrawer++;
        }

        // Removes the custom content page with id -304L; a failure is printed so the rest of the
        // intent is still handled.
        if ("com.zaldario.sms.action.DISABLE_NEWS".equals(action)) {
            if (intent.hasExtra("extra_event")) {
                Utils.trackEvent(intent.getStringExtra("extra_event"));
            }
            try {
                mWorkspace.removeCustomContentPage(-304L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showWorkspace(false);
        }

        // Clears the right-swipe view list before recreating the custom content container, so
        // views are rebuilt rather than added twice.
        if ("com.zaldario.sms.action.ENABLE_NEWS".equals(action)) {
            if (intent.hasExtra("extra_event")) {
                Utils.trackEvent(intent.getStringExtra("extra_event"));
            }
            rightSwipeContentViews.clear();
            mWorkspace.createCustomContentContainer();

            showWorkspace(false);

        }
        // Makes this app the preferred launcher, with "notification" passed as the source.
        if ("action_set_default_launcher".equals(action)) {
            DefaultLauncher.makePrefered(this, "notification");
        }
        // Applies the icon pack named by the "pkg" extra. The confirmation toast appears only when
        // a pack was found, formatted with its name.
        if ("com.zaldario.custom.action.APPLY_ICON_PACK".equals(action)) {
            String currentPkg = intent.getStringExtra("pkg");

            if (currentPkg != null) {
                ThemeLauncherManager themeLauncherManager = ThemeLauncherManager.getInstance();
                IconPackManager.IconPack iconPack = themeLauncherManager.applyIconPackIfFound(this, currentPkg);


                if (iconPack != null) {
                    ToastCompat.makeText(getApplicationContext(),
                            String.format(Locale.getDefault(),
                                    getString(R.string.icon_pack_general_confirmation_toast),
                                    iconPack.name),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }



        // Push payloads are dispatched on pushType. The messenger screens open single-top with a
        // PUSH_NOTIFICATION event source and a push id that defaults to "none". Any exception
        // while reading extras or starting an activity is logged through Timber, and the rest of
        // onNewIntent still runs.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                if (extras.containsKey("pushType")) {
                    String pushType = extras.getString("pushType");
                    if (pushType.equals("messenger_iap")) {
                        String pushId = extras.getString("pushId");
                        if (pushId == null) {
                            pushId = "none";
                        }
                        Context context = getApplicationContext();
                        Intent lockscreenIntent = new Intent(context, IapActivity.class);
                        lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        lockscreenIntent.putExtra("event_source", SmsPlacement.PUSH_NOTIFICATION.getLocation());
                        lockscreenIntent.putExtra("push_id", pushId);

                        startActivity(lockscreenIntent);
                    } else if (pushType.equals("messenger_discount")) {
                        String pushId = extras.getString("pushId");
                        if (pushId == null) {
                            pushId = "none";
                        }
                        Context context = getApplicationContext();
                        Intent lockscreenIntent = new Intent(context, DiscountActivity.class);
                        lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        lockscreenIntent.putExtra("event_source", SmsPlacement.PUSH_NOTIFICATION.getLocation());
                        lockscreenIntent.putExtra("push_id", pushId);

                        startActivity(lockscreenIntent);
                    } else if (pushType.equals("news_article")) {
                        // news article pushes need no handling here
                    } else if (pushType.equals("messenger_survey")) {
                        // A survey push opens its url through ACTION_VIEW; without a url it starts
                        // the Launcher activity instead.
                        String url = extras.getString("url");
                        Intent surveyIntent;
                        if (url != null) {
                            surveyIntent = new Intent(Intent.ACTION_VIEW);
                            surveyIntent.setData(android.net.Uri.parse(url));
                        } else {
                            Context context = getApplicationContext();
                            surveyIntent = new Intent(context, Launcher.class);
                        }
                        startActivity(surveyIntent);
                    } else if (pushType.equals("messenger_seasonal")) {
                        String buttonText = extras.getString("buttonText");
                        String originalPrice = extras.getString("originalPrice");
                        String title = extras.getString("title");
                        String image = extras.getString("image");
                        String description = extras.getString("description");
                        String pushId = extras.getString("pushId");
                        // Each missing seasonal-push field falls back to a fixed default, so
                        // SeasonalPushActivity always receives all six extras.
                        if (buttonText == null) {
                            buttonText = "Get this deal!";
                        }
                        if (originalPrice == null) {
                            originalPrice = "$17.99";
                        }
                        if (title == null) {
                            title = "Emojis are ready!";
                        }
                        if (image == null) {
                            image = "1";
                        }
                        if (description == null) {
                            description = "Seasonal Emojis +3100 Coins";
                        }
                        if (pushId == null) {
                            pushId = "2";
                        }
                        Context context = getApplicationContext();
                        Intent seasonalIntent = new Intent(context, SeasonalPushActivity.class);
                        seasonalIntent.putExtra("buttonText", buttonText);
                        seasonalIntent.putExtra("originalPrice", originalPrice);
                        seasonalIntent.putExtra("title", title);
                        seasonalIntent.putExtra("image", image);
                        seasonalIntent.putExtra("description", description);
                        seasonalIntent.putExtra("pushId", pushId);
                        seasonalIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(seasonalIntent);
                    } else if (pushType.equals("messenger_emoji")) {
                        String pushId = extras.getString("pushId");
                        if (pushId == null) {
                            pushId = "none";
                        }
                        Context context = getApplicationContext();
                        Intent emojiIntent = new Intent(context, EmojiActivity.class);
                        emojiIntent.putExtra("event_source", SmsPlacement.PUSH_NOTIFICATION.getLocation());
                        emojiIntent.putExtra("push_id", pushId);
                        emojiIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(emojiIntent);
                    } else if (pushType.equals("messenger_coins")) {
                        String pushId = extras.getString("pushId");
                        if (pushId == null) {
                            pushId = "none";
                        }
                        Context context = getApplicationContext();
                        Intent pointsIntent = new Intent(context, CurrencyActivity.class);
                        pointsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        pointsIntent.putExtra("event_source", SmsPlacement.PUSH_NOTIFICATION.getLocation());
                        pointsIntent.putExtra("push_id", pushId);
                        startActivity(pointsIntent);
                    }
                } else if (extras.containsKey("url")) {
                    Intent pushIntent = new Intent(Intent.ACTION_VIEW);
                    pushIntent.setData(android.net.Uri.parse(extras.getString("url")));
                    startActivity(pushIntent);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // The enable dialog appears only when this keyboard is neither enabled nor the default
        // input method.
        if ("action_keyboard_enable_prompt".equals(action)) {
            KeyboardUtils keyboardUtils = KeyboardUtils.INSTANCE;
            if (!keyboardUtils.isThisKeyboardSetAsDefaultIME(getApplicationContext()) && !keyboardUtils.isThisKeyboardEnabled(getApplicationContext())) {
                showKeyboardEnableDialog(null);
            }
        }

        // The switch dialog appears only when the keyboard is enabled but not yet the default
        // input method.
        if ("action_keyboard_default_prompt".equals(action) || "action_walkthrough_keyboard_enabled".equals(action)) {
            KeyboardUtils keyboardUtils = KeyboardUtils.INSTANCE;
            if (keyboardUtils.isThisKeyboardEnabled(getApplicationContext()) && !keyboardUtils.isThisKeyboardSetAsDefaultIME(getApplicationContext())) {
                showKeyboardSwitchDialog();
            }
        }
        if ("action_keyboard_download_prompt".equals(action)) {
            showKeyboardDownloadDialog();
        }

        // The fragment-tag check keeps a second switch dialog from stacking. Clearing the action
        // means the intent stored by setIntent below does not trigger the dialog again.
        if ("action_walk_through_keyboard_switch".equals(action) && getSupportFragmentManager().findFragmentByTag("KeyboardSwitchDialog") == null) {
            Utils.trackEvent("keyboard_switchprompt_shown");
            new KeyboardSwitchDialog().show(getSupportFragmentManager(), "KeyboardSwitchDialog");
            intent.setAction(null);
        }
      if(!LauncherUtils.isMessengerLauncher() && !LauncherUtils.isMindfulLauncher() && !LauncherUtils.isAccessLauncher() && !LauncherUtils.isSportsLauncher()){
        VeldaRenBrowserMigration.INSTANCE.doMigration(this, this);
      }
      if(!LauncherUtils.isNewsLauncher() && !LauncherUtils.isAccessLauncher() && !LauncherUtils.isShieldLauncher() && !LauncherUtils.isEmailLauncher() && !LauncherUtils.isSportsLauncher()){
            CoronavirusMigration.INSTANCE.doMigration(this, this);
        }
        // Makes getIntent return this intent, so onResume's launcher_default_setting check and
        // onSharedIntent read the newest one.
        setIntent(intent);
    }

    /**
     * Adds a non-cancelable MainDefaultDialog whose type tag records where the prompt came from.
     * commitAllowingStateLoss lets it be added even after state is saved; other failures are
     * printed.
     */
    private void showMainDefaultDialog(String type) {
        try {
            Timber.i("showMainDefaultDialog: " + type);
            DialogFragment dialog = MainDefaultDialog.Companion.newInstance(type);
            dialog.setCancelable(false);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "main_default_dialog");
            ft.commitAllowingStateLoss();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // An open notification panel handles the result first; if it consumes it, nothing else
        // sees the result.
        if (notificationPanel != null && notificationPanel.isDrawerOpen()) { // Let the open notification panel handle the result first
            if (notificationPanel.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        // Each right-swipe view is offered the result in list order. A consuming view ends
        // handling, except for request code 14278, where the loop and later handlers continue.
        for (int pos = 0; pos < rightSwipeContentViews.size(); pos++) {
            RightSwipeContentView view = rightSwipeContentViews.get(pos);
            if (view.onActivityResult_2(requestCode, resultCode, data)) {
                if (requestCode != 14278) {
                    return;
                }
            }
        }

        // For request code 235, the window-alert service starts if the permission is now held.
        if (requestCode == 235) {
            WindowAlertManager mgr = WindowAlertManager.getInstance();
            if (mgr.hasPermissions()) {
                mgr.startWindowAlertService(windowAlertServiceConn);
            }

        }
        // The window-alert manager and the base class receive every result that was not consumed
        // above.
        WindowAlertManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions calls back onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            // For request 202, the first right-swipe view with id -306L is treated as the SMS
            // inbox. The first grant is tracked once and persisted; later grants log "already
            // granted". The inbox is then redrawn. Other request codes are ignored.
            case 202:
                for (int pos = 0; pos < rightSwipeContentViews.size(); pos++) {
                    RightSwipeContentView view = rightSwipeContentViews.get(pos);
                    if (view.getCustomScreenId() == -306L) {
                        SMSInboxView smsInbox = (SMSInboxView) view;

                        SettingsItemPresenter settingManager = SettingsItemPresenter.getInstance(this);
                        if (!settingManager.isSmsPermGrantTracked()) {
                            Utils.trackEvent("sms_permission_granted");
                            FirebaseAnalytics.getInstance(this).logEvent("sms_permission_granted", null);
                            settingManager.setSmsPermGrantTracked(true);
                        } else { //tracking sms permission if already granted
                            FirebaseAnalytics.getInstance(this).logEvent("sms_permission_already_granted", null);
                            Utils.trackEvent("sms_permission_already_granted");
                        }

                        smsInbox.invalidate();

                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }


    @Override
    public void onSwipePromptFollowed() {
        // Targets the last right-swipe screen. With 3 views the index is 2; with none it is -1 and
        // navigation is skipped.
        int indexOfView = rightSwipeContentViews.size() - 1;
        Timber.d("There are %s screens in right swipe content view", rightSwipeContentViews.size());
        if (indexOfView >= 0) {
            moveToCustomContentScreen(rightSwipeContentViews.get(indexOfView).getCustomScreenId(), true);
            SettingsItemPresenter.getInstance(this).setRightSwipeShown(true);
        }
        if (rightSwipeDialog != null) {
            rightSwipeDialog.dismiss();
            SettingsItemPresenter.getInstance(this).hasRightSwipePromptBeenShown();
        }
    }

    private void fireWalkthroughCompleteTrack() {
        try {
            // When the preference is missing, the default true reports the walkthrough as
            // complete.
            if (android.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_walkthrough_shown", true)) {
                Utils.trackEvent("walkthrough_complete");
            } else {
                Utils.trackEvent("walkthrough_not_complete");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Tracking runs first. Any existing loading dialog is removed before a new one is shown, which
     * happens only during first launch. The model and panel are then built and the flavor services
     * started. The messenger flavor also credits 50 coins when the view model exists and moves the
     * messaging subscription from the not-completed topic to the completed one.
     */
    public void onWalkthroughDismiss() {
        fireWalkthroughCompleteTrack();
        Utils.trackEvent("walkthrough_finished");
        FirebaseAnalytics.getInstance(this).logEvent("walkthrough_finished", null);
        promptFlowController.onWalkthroughDismiss();
        removeExistingFirstLaunchLoadingDialog();
        showLauncherLoadingDialog();
        initLauncherModel();
        initCustomNotifPanel();

        initEmojisService();
        initCouponService();
        initMindfulService();
        if (LauncherUtils.isMessengerLauncher()) {
            if (billingViewModel != null) {
                billingViewModel.incrementAndSaveCoins(50);
            }
            FirebaseMessaging.getInstance().unsubscribeFromTopic("sms_walkthrough_not_completed");
            FirebaseMessaging.getInstance().subscribeToTopic("sms_walkthrough_completed");
        }
    }

    /**
     * Repeats the UI setup from onWalkthroughDismiss without starting services, crediting coins or
     * changing topics.
     */
    @Override
    public void onIntroDismiss() {
        Utils.trackEvent("mat_walkthrough_finished");
        promptFlowController.onIntroDismiss();
        removeExistingFirstLaunchLoadingDialog();
        showLauncherLoadingDialog();
        initLauncherModel();
        initCustomNotifPanel();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The panel, controller and AppsFlyer listener are released before super.onDestroy, which
        // also undoes the attachView calls made in onResume.
        if (notificationPanel != null) {
            notificationPanel.onDestroy();
        }


        promptFlowController.detachView();
        unregisterNotificationReceiver();
        AppsFlyerLib.getInstance().unregisterConversionListener();

        AppsFlyerLib.getInstance().stop(true, this);
        super.onDestroy();
    }

    private void unregisterNotificationReceiver() {
    }

    /**
     * Reverses startBinding's hiding: the view becomes visible at alpha 0 and fades to 1 over the
     * system short animation time.
     */
    private void animateHomescreenVisibility() {
        View launcherView = findViewById(R.id.launcher);
        launcherView.setAlpha(0f);
        launcherView.setVisibility(View.VISIBLE);
        launcherView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }

    /**
     * Hides the notification drawer and clears Workspace's static flag while an interaction is in
     * progress; onInteractionEnd restores both.
     */
    @Override
    public void onInteractionBegin() {
        Timber.d("onInteractionBegin");
        Workspace.notificationPanelShowFlag = false;
        enableNotifPanel(false);
    }

    @Override
    public void onInteractionEnd() {
        Timber.d("onInteractionEnd");
        Workspace.notificationPanelShowFlag = true;
        enableNotifPanel(true);
    }

    /**
     * Does nothing when no panel exists; a failure to change the drawer's visibility is only
     * logged.
     */
    public void enableNotifPanel(boolean enable) {
        try {
            if (notificationPanel != null) {
                if (enable) {
                    notificationPanel.slidingDrawer.setVisibility(View.VISIBLE);
                } else {
                    notificationPanel.slidingDrawer.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Timber.d("Unable to toggle sliding drawer");
        }
    }

    /**
     * IMEI collection is turned off. The Android ID is passed when available; otherwise its
     * collection is disabled. The tracker UUID becomes the customer user id only if none is stored
     * yet. The conversion callbacks are empty, so attribution data is not acted on here. The SDK
     * is initialised before start, with the same key for both.
     */
    private void initAppFlyer() {
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null) {
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
        } else {
            AppsFlyerLib.getInstance().setAndroidIdData(androidID);
        }
        LauncherTracker launcherTracker = ((LauncherApp) LauncherApp.application).getAppComponent().getLauncherTracker();
        if (AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID) == null) {
            AppsFlyerLib.getInstance().setCustomerUserId(launcherTracker.tracker.getUUID());
        }
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };


        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, this);
        AppsFlyerLib.getInstance().start(getApplication(), "YOUR_APPSFLYER_DEV_KEY");

    }

    /**
     * Creates the panel once. If it has no sliding drawer, it is discarded so the null checks
     * elsewhere skip it; later calls retry only in that case.
     */
    private void initCustomNotifPanel() {
        if (notificationPanel == null) {
            notificationPanel = new NotificationPanel(this);
            if (notificationPanel.slidingDrawer == null)
                notificationPanel = null;
        }
    }

    private void initCouponService() {
    }

    /**
     * Only the messenger flavor primes the emoji repository, without forcing a refresh.
     */
    private void initEmojisService() {
        if (LauncherUtils.isMessengerLauncher()) {
            Timber.d("initEmojisService");
            Injection.INSTANCE.provideEmojiRepository(this).doNotForceRefresh();
        }
    }

    private void initMindfulService() {
    }

    /**
     * Collects the class names of running services and binds DefaultLauncherService through the
     * app's services manager only when it is not already running, using BIND_AUTO_CREATE and no
     * connection callback. When the manager or its list is null, nothing is bound.
     */
    private void initDefaultService() {
        Set<String> runningServices = new HashSet<String>();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningServices(Integer.MAX_VALUE) != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                runningServices.add(service.service.getClassName());
            }
            if (!runningServices.contains(DefaultLauncherService.class.getName())) {
                LauncherApp.servicesManager.bindService(new Intent(getApplicationContext(), DefaultLauncherService.class), null, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Follows the same check-then-bind pattern as initDefaultService, for DealsService.
     */
    private void initDealsService() {
        Set<String> runningServices = new HashSet<String>();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                runningServices.add(service.service.getClassName());
            }
            if (!runningServices.contains(DealsService.class.getName())) {
                LauncherApp.servicesManager.bindService(new Intent(getApplicationContext(), DealsService.class), null, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Builds the launcher model and the notification panel; handleLauncherUI reaches the UI only
     * through this method.
     */
    private void initMaterialLauncherUI() {
        initLauncherModel();
        initCustomNotifPanel();
    }

    private void handleLauncherUI() {
        initMaterialLauncherUI();
    }

    /**
     * The flag controls whether the launcher UI is built once the fetch ends. Success and failure
     * both build it, so startup does not depend on the fetch succeeding.
     */
    private void fetchRemoteConfigData(boolean isRequiredToCallLauncherUi) {
        RemoteConfigManager.INSTANCE.fetch(new RemoteConfigFetchListener() {
            @Override
            public void onFetchComplete() {
                Timber.d("Remote Config: Fetch Complete");

                if (isRequiredToCallLauncherUi) {
                    handleLauncherUI();
                }
            }

            @Override
            public void onFetchFailed(Exception e) {
                Timber.d("Remote Config Fetch Failed");

                if (e != null)
                    e.printStackTrace();

                if (isRequiredToCallLauncherUi) {
                    handleLauncherUI();
                }
            }
        });
    }

    private void handleRemoteConfigAndLaunchUi() {
        // Without Play services, the UI is built at once instead of waiting on a remote-config
        // fetch.
        if (!isGooglePlayServicesAvailable()) {
            handleLauncherUI();
        } else {
            fetchRemoteConfigData(true);
        }
    }

    /**
     * Starts the window-alert service only when the manager reports the needed permissions.
     */
    private void initWindowAlert() {
        WindowAlertManager mgr = WindowAlertManager.getInstance();
        if (mgr.hasPermissions()) {
            mgr.startWindowAlertService(windowAlertServiceConn);
        }
    }

    private void initInstallReferrer() {
        final InstallReferrerClient referrerClient;
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // An OK response reads the referrer string plus click and install-begin timestamps
                // in seconds and tracks them in one event, printing a RemoteException if the read
                // fails. Not-supported and unavailable each send their own event. Other response
                // codes are ignored.
                switch (responseCode) {
                    case InstallReferrerResponse.OK:

                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            Timber.d("initInstallReferrer(): OK: response.getInstallReferrer(): %s", response.getInstallReferrer());
                            Timber.d("initInstallReferrer(): OK: response.getReferrerClickTimestampSeconds(): %s", response.getReferrerClickTimestampSeconds());
                            Timber.d("initInstallReferrer(): OK: response.getInstallBeginTimestampSeconds() %s", response.getInstallBeginTimestampSeconds());
                            HashMap<String, String> data = new HashMap<>();
                            data.put("install_referrer", response.getInstallReferrer());
                            data.put("referrer_click_timestamp_sec", String.valueOf(response.getReferrerClickTimestampSeconds()));
                            data.put("referrer_install_begin_timestamp_sec", String.valueOf(response.getInstallBeginTimestampSeconds()));
                            Utils.trackEvent("install_referrer_response", "install_referrer", data, false);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Utils.trackEvent("install_referrer_not_supported");
                        Timber.d("initInstallReferrer(): onInstallReferrerSetupFinished(): Not Supported");
                        break;

                    case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Utils.trackEvent("install_referrer_unavailable");
                        Timber.d("initInstallReferrer(): onInstallReferrerSetupFinished(): Unavailable");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Timber.d("initInstallReferrer(): onInstallReferrerServiceDisconnected.");
            }
        });
    }

    public void moveToSmsView(Boolean fromWidget) {
        // Only the first SMSInboxView in the list is used: the workspace moves to its screen. When
        // its id is -306L, the widget default is toggled and the view redrawn. The loop then
        // stops.
        for (int pos = 0; pos < rightSwipeContentViews.size(); pos++) {


            RightSwipeContentView view = rightSwipeContentViews.get(pos);

            if (view instanceof SMSInboxView) {
                moveToCustomContentScreen(view.getCustomScreenId(), true);
                if (view.getCustomScreenId() == -306L) {
                    SMSInboxView smsInbox = (SMSInboxView) view;
                    smsInbox.toggleSMSWidgetDefault(fromWidget, getApplication());
                    smsInbox.invalidate();

                }
                break;
            }
        }
    }

    public void initAccessWalkThrough() {
    }

    /**
     * Callers pass 0 or 1 as start_point; a failure to start the activity is printed rather than
     * thrown.
     */
    private void startWalkthrough(int startPoint) {
        Timber.i("startWalkthrough:  start from   " + startPoint);
        try {
            Intent walkthroughIntent = new Intent(this, WalkthroughActivity.class);
            walkthroughIntent.putExtra("start_point", startPoint);
            startActivity(walkthroughIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks READ_SMS against the application context, so the result does not depend on this
     * activity.
     */
    private boolean hasSmsPermission() {
        return ContextCompat.checkSelfPermission(LauncherApp.application,
                Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    private void onFirstOpen() {
        Timber.e("LauncherModel: Triggering first open");
        // A non-default launcher without SMS permission starts the walkthrough at 0. A default
        // launcher without it starts at 1. With the permission, neither walkthrough starts.
        if (!DefaultLauncher.isDefaultLauncher(getApplication())) {
            if (!hasSmsPermission()) {
                startWalkthrough(0);
            }
        } else {
            if (DefaultLauncher.isDefaultLauncher(getApplication())) {
                if (!hasSmsPermission()) {
                    startWalkthrough(1);
                }
            }
        }
        // A non-default launcher that already has SMS permission and has shown the walkthrough
        // gets the app-drawer default dialog straight away.
        if (!DefaultLauncher.isDefaultLauncher(getApplication())) {
            if (hasSmsPermission()) {
                if (SettingsItemPresenter.getInstance(getApplication()).hasShownWalkthrough()) {
                    showMainDefaultDialog("appDrawerDefault");
                }
            }
        }
        // Clearing the first-launch flag sends every later resume down the routine branch of
        // onResume.
        LauncherAppState.getInstance().setFirstLaunch(false);

        // Install-referrer setup is wrapped so a failure cannot stop the first-open tracking that
        // follows.
        try {
            initInstallReferrer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timber.d("NO UUID");
        Utils.trackEvent("first_open");

        if (LauncherUtils.isMessengerLauncher()) {
            TrackingRetention.INSTANCE.appInstalled(this);
        }

        LauncherTracker launcherTracker = ((LauncherApp) LauncherApp.application).getAppComponent().getLauncherTracker();
        // Firebase Analytics uses the same tracker UUID that initAppFlyer gives AppsFlyer as the
        // customer user id.
        FirebaseAnalytics.getInstance(this).setUserId(launcherTracker.tracker.getUUID());
      String model;
      model = Build.MODEL;
      Bundle params = new Bundle();
        params.putString("model", model);
      params.putString("app_version", "3.0.31");
      FirebaseAnalytics.getInstance(this).logEvent("first_open_data", params);
        // Devices whose model matches one of the listed names get an extra target_devices event.
        if((model.equals("A502DL")) || (model.equals("SM-J260T1")) || (model.equals("LM-X220")) || (model.equals("LML212VL")) || (model.equals("LG-Q710AL")) || (model.equals("5041C")) || (model.equals("SM-J727T1"))){
            Bundle targetDevice = new Bundle();
            targetDevice.putString("device", model);
            FirebaseAnalytics.getInstance(this).logEvent("target_devices",targetDevice);
        }

        if (LauncherUtils.isMessengerLauncher()) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (manager != null) {
                // Despite the variable names, these hold the network and SIM operator names, and
                // both go with the model to the SMS Lite target check.
                String NetworkCountryIso = manager.getNetworkOperatorName();
                String simCountryIso = manager.getSimOperatorName();
                boolean isTargetDevice = SMSLiteTracking.isTargetSMSLiteDevice(model, NetworkCountryIso, simCountryIso);
                if (isTargetDevice) {
                    Bundle targetDevice = new Bundle();
                    targetDevice.putString("device", model);
                    FirebaseAnalytics.getInstance(this).logEvent("sms_lite_target_device_firstopen", targetDevice);
                    Utils.trackEvent("sms_lite_target_device_firstopen");
                }
            }
        }


        SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
        Random rand = new Random();

        // Layout variants are chosen on this first-open path: the IAP layout comes from
        // nextInt(3), giving 0 to 2, for the messenger or email flavor; the app view layout comes
        // from nextInt(2), giving 0 or 1, for every flavor.
        if (LauncherUtils.isMessengerLauncher()) {
            editor.putInt("messenger_iap_layout_type", rand.nextInt(3));
            editor.apply();
        } else if (LauncherUtils.isEmailLauncher()) {
            editor.putInt("email_iap_layout_type", rand.nextInt(3));
            editor.apply();
        }
        editor.putInt("app_view_layout_type", rand.nextInt(2));
        editor.apply();


    }

    private void removeExistingFirstLaunchLoadingDialog() {
        Timber.d("LauncherModel: Trying to remove Setup dialog");
        // Looks the dialog up by the same tag that showLauncherLoadingDialog uses.
        // dismissAllowingStateLoss lets it close even after state is saved; a missing dialog is
        // only logged.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LauncherLoadingDialog.FRAGMENT_TAG);

        if (fragment != null && fragment instanceof DialogFragment) {
            Timber.d("LauncherModel: Setup dialog found, trying to dismiss it.");
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismissAllowingStateLoss();
        } else {
            Timber.e("LauncherModel: Setup dialog is either null or not an instance of DialogFragment");
        }
    }

    /**
     * The optional listener is registered only when one is given; onNewIntent passes null.
     */
    public void showKeyboardEnableDialog(View.OnClickListener enableDoItLaterBtnClickListener) {
        Utils.trackEvent("keyboard_enableprompt_shown");

        KeyboardEnableDialog datePickerDialog = KeyboardEnableDialog.Companion.newInstance();
        if (enableDoItLaterBtnClickListener != null) {
            datePickerDialog.registerDialogOnClickListener(enableDoItLaterBtnClickListener);
        }
        datePickerDialog.show(getSupportFragmentManager(), "KeyboardEnableDialog");
    }

    private void showKeyboardSwitchDialog() {
        Utils.trackEvent("keyboard_switchprompt_shown");
        new KeyboardSwitchDialog().show(getSupportFragmentManager(), "KeyboardSwitchDialog");
    }

    private void showKeyboardDownloadDialog() {
        // Replaces whatever is in the dialog messages container with the download dialog,
        // committing even after state is saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.dialog_messages_container, new KeyboardDownloadDialog());
        ft.commitAllowingStateLoss();
    }

    private void showLauncherLoadingDialog() {
        showLauncherLoadingDialog(false);
    }

    private void showLauncherLoadingDialog(boolean alwaysShow) {
        // The loading dialog appears only during the first launch or when forced, under the tag
        // that removeExistingFirstLaunchLoadingDialog looks for.
        if (isFirstLaunch || alwaysShow) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DialogFragment dialog = new LauncherLoadingDialog();
            ft.add(dialog, LauncherLoadingDialog.FRAGMENT_TAG);
            ft.commitAllowingStateLoss();
        }
    }

    private void updateCustomContent() {
        try {
            for (int pos = 0; pos < rightSwipeContentViews.size(); pos++) {
                RightSwipeContentView view = rightSwipeContentViews.get(pos);


            }
            // Every flavor except shield reloads the notification panel's app feed when a panel
            // exists; failures are printed.
            if (!LauncherUtils.isShieldLauncher()) {
                if (notificationPanel != null) {
                    notificationPanel.adFeedPresenter.loadApps();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onSharedIntent() {
        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        String receivedType = receivedIntent.getType();

        // Only ACTION_SEND with an image MIME type and a stream URI opens the share fragment, with
        // the URI passed as a string under "shareUri".
        if (receivedAction != null && receivedAction.equals(Intent.ACTION_SEND)) {
            if (receivedType != null && receivedType.startsWith("image/")) {
                Uri imageUri = receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shareUri", imageUri.toString());
                    ShareMessengerFragment newFragment = new ShareMessengerFragment();
                    newFragment.show(getSupportFragmentManager(), "shareMessengerFragment");
                    newFragment.setArguments(bundle);
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Shows the right-swipe dialog from the contact widget only once per process, and only if the
     * persisted shown flag is still unset. This path does not set that persisted flag itself.
     */
    public void smsEnableFromContactWidget() {
        try {
            if (!swipeRightFromContactWidgetFlag && !SettingsItemPresenter.getInstance(this).hasRightSwipePromptBeenShown()) {
                (rightSwipeDialog = new RightSwipeDialog()).show(getSupportFragmentManager(),
                        getString(R.string.settings_pref_right_swipe));
                swipeRightFromContactWidgetFlag = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onFirstLaunchComplete() {
    }


}
