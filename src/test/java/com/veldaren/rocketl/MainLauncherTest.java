/*
 * Runs MainLauncher under Robolectric and checks what each start, resume and incoming intent does:
 * the splash hold until apps bind, first-open and app-open tracking, the make-default prompt's
 * skip count and timer, actions that switch or add workspace pages, keyboard and push prompts,
 * shares, SMS permission results, one-time migrations and retention logging. Most tests start a
 * later session by clearing the first-launch flag so the walkthrough is not started. Commands go
 * through send, which pauses, delivers the intent with newIntent, resumes and idles. Shared
 * singletons such as SettingsItemPresenter and LauncherAppState are written before home starts so
 * the launcher sees those values.
 */
package com.veldaren.rocketl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.customcontent.sms.FakeTelephonyProvider;
import com.veldaren.rocketl.customcontent.sms.WalkthroughActivity;
import com.veldaren.rocketl.customcontent.sms.share.ShareMessengerFragment;
import com.veldaren.rocketl.emojistore.ui.CurrencyActivity;
import com.veldaren.rocketl.emojistore.ui.EmojiActivity;
import com.veldaren.rocketl.emojistore.ui.SeasonalPushActivity;
import com.veldaren.rocketl.iap.BillingViewModel;
import com.veldaren.rocketl.iap.DiscountActivity;
import com.veldaren.rocketl.iap.IapActivity;
import com.veldaren.rocketl.keyboard.KeyboardDownloadDialog;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.services.DealsService;
import com.veldaren.rocketl.walkthrough.newintro.IntroDialogFragment;
import com.zaldario.sms.BuildConfig;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * MainLauncher, the manifest's HOME activity: its start, prompts and commands.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLauncherTest {

    /**
     * Runs every task queued on the paused main looper now, so posted UI work and fragment
     * transactions have happened before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The application-wide settings object; tests set flags on it that the launcher reads on
     * start, resume or when handling an intent.
     */
    private static SettingsItemPresenter settings() {
        return SettingsItemPresenter.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Another home app that the system resolves HOME to, so this launcher is not the default.
     */
    private static void installOtherDefaultHome() {
        LauncherHomeTest.installApp("com.other.home", "Other", true);
        // An ACTION_MAIN filter with HOME and DEFAULT categories is what a HOME resolution
        // matches, so registering it for com.other.home gives the package manager a second home
        // candidate.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName("com.other.home", "com.other.home.MainActivity"), filter);
    }

    /**
     * A later session: the first launch is behind.
     */
    private static ActivityController<MainLauncher> startLaterSession() {
        // With first launch cleared, startHome does not take the first-open path that starts
        // WalkthroughActivity.
        LauncherAppState.getInstance().setFirstLaunch(false);
        return LauncherHomeTest.startHome();
    }

    /**
     * Pausing then resuming triggers another onResume, which the prompt, app_open and retention
     * tests count on.
     */
    private static void resumeAgain(ActivityController<MainLauncher> home) {
        home.pause().resume();
        idle();
    }

    /**
     * Mirrors Android, which pauses an activity before onNewIntent and resumes it after; idle then
     * runs any work the handling posted.
     */
    private static void send(ActivityController<MainLauncher> home, Intent intent) {
        home.pause();
        home.newIntent(intent);
        home.resume();
        idle();
    }

    /**
     * Maps the current page index to its screen id; in these tests 0 is the default home screen,
     * -306 the inbox page and -304 the news page.
     */
    private static long currentScreenId(MainLauncher launcher) {
        Workspace workspace = launcher.getWorkspace();
        return workspace.getScreenIdForPageIndex(workspace.getCurrentPage());
    }

    @Test
    public void splashStaysUntilTheAppsAreBound() {
        LauncherHomeTest.installApp("com.example.alpha", "Alpha", true);
        // isLoading is static, so setting it before create makes the splash condition hold; start
        // binds the apps and clears it.
        MainLauncher.isLoading = true;
        ActivityController<MainLauncher> home = Robolectric.buildActivity(MainLauncher.class, LauncherHomeTest.HOME).create();
        View decor = home.get().getWindow().getDecorView();
        // dispatchOnPreDraw returns true when some listener cancelled the draw, so true here means
        // the splash is still holding the first frame.
        assertTrue("drawing held", decor.getViewTreeObserver().dispatchOnPreDraw());

        home.start();
        assertFalse(MainLauncher.isLoading);
        // False shows the listener let the draw through and removed itself once loading ended.
        assertFalse("drawing released", decor.getViewTreeObserver().dispatchOnPreDraw());
        assertTrue(LauncherHomeTest.iconLabels(home.get()).contains("Alpha"));
    }

    @Test
    public void firstOpenStartsTheWalkthroughAndLaterResumesTrackAppOpen() throws Exception {
        TrackedEvents events = TrackedEvents.record();
        ActivityController<MainLauncher> home = LauncherHomeTest.startHome();
        // The first open starts the walkthrough with start_point 1; the default of -1 would mean
        // the extra is missing.
        Intent walkthrough = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), walkthrough.getComponent().getClassName());
        assertEquals(1, walkthrough.getIntExtra("start_point", -1));
        events.await("first_open");
        // The first open also clears the first-launch flag, so the next resume is tracked as an
        // app_open with EventSource resume.
        assertFalse(LauncherAppState.getInstance().isFirstLaunch());

        resumeAgain(home);
        assertEquals("resume", events.await("app_open").getQueryParameter("EventSource"));
    }

    @Test
    public void makeDefaultPromptWaitsForTheSkipCountAndTheCapTimer() {
        installOtherDefaultHome();
        settings().setWalkThroughShown(true);
        ActivityController<MainLauncher> home = startLaterSession();
        // With another default home and the walkthrough shown, the first start shows no prompt;
        // the next two resumes each show it and it is dismissed; the third resume shows nothing.
        assertNull(defaultPrompt(home));

        resumeAgain(home);
        dismissDefaultPrompt(home);
        resumeAgain(home);
        dismissDefaultPrompt(home);
        resumeAgain(home);
        assertNull(defaultPrompt(home));

        // After 61 minutes of looper time the next resume shows the prompt again, with the skip
        // count stored as 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        resumeAgain(home);
        assertNotNull(defaultPrompt(home));
        assertEquals(5, settings().getMakeDefaultSkipCountFlag());
    }

    private static Fragment defaultPrompt(ActivityController<MainLauncher> home) {
        // main_default_dialog is the tag the make-default prompt is added under; null means it is
        // not showing.
        return home.get().getSupportFragmentManager().findFragmentByTag("main_default_dialog");
    }

    private static void dismissDefaultPrompt(ActivityController<MainLauncher> home) {
        ((DialogFragment) defaultPrompt(home)).dismissAllowingStateLoss();
        // Idling commits the dismissal so the next lookup by tag no longer finds the fragment.
        idle();
    }

    @Test
    public void smsCommandsShowTheInboxPage() {
        ActivityController<MainLauncher> home = startLaterSession();
        MainLauncher launcher = home.get();
        assertEquals(0L, currentScreenId(launcher));

        // VIEW_SMS moves the workspace to the inbox page, -306.
        send(home, new Intent("com.zaldario.sms.action.VIEW_SMS"));
        assertEquals(-306L, currentScreenId(launcher));

        // The chat action is checked after initWorkspace, so its move to the inbox does not rest
        // on the page the first action left current.
        launcher.getWorkspace().initWorkspace();
        send(home, new Intent("action_view_inbox_from_chat"));
        assertEquals(-306L, currentScreenId(launcher));
    }

    @Test
    public void newsCommandsRemoveAndAddTheNewsPage() {
        ActivityController<MainLauncher> home = startLaterSession();
        Workspace workspace = home.get().getWorkspace();
        assertTrue(workspace.getScreenOrder().contains(-304L));

        // The settings flag is set before each news action is sent; with news removed, the inbox
        // page -306 remains in the screen order.
        settings().setNewsContentEnabled(false);
        send(home, new Intent("com.zaldario.sms.action.DISABLE_NEWS"));
        assertFalse(workspace.getScreenOrder().contains(-304L));
        assertTrue(workspace.getScreenOrder().contains(-306L));

        settings().setNewsContentEnabled(true);
        send(home, new Intent("com.zaldario.sms.action.ENABLE_NEWS"));
        assertTrue(workspace.getScreenOrder().contains(-304L));
        // After news is re-added, the current page is back on screen 0.
        assertEquals(0L, currentScreenId(home.get()));
    }

    @Test
    public void setDefaultCommandOpensTheHomeChooser() {
        installOtherDefaultHome();
        ActivityController<MainLauncher> home = startLaterSession();
        // Clearing earlier starts leaves only what the command starts for the loop below.
        shadowOf(home.get()).clearNextStartedActivities();
        send(home, new Intent("action_set_default_launcher"));
        Intent chooser;
        // The chooser need not be the first activity started, so started intents are pulled until
        // one carries CATEGORY_HOME or none remain.
        do {
            chooser = shadowOf(home.get()).getNextStartedActivity();
        } while (chooser != null && !chooser.hasCategory(Intent.CATEGORY_HOME));
        assertNotNull(chooser);
    }

    @Test
    public void keyboardCommandsShowTheirPrompts() {
        ActivityController<MainLauncher> home = startLaterSession();
        // Another input method is both default and the only enabled one, so this app's keyboard is
        // not enabled and the enable prompt is shown.
        Settings.Secure.putString(home.get().getContentResolver(), "default_input_method", "com.other/.Ime");
        Settings.Secure.putString(home.get().getContentResolver(), "enabled_input_methods", "com.other/.Ime");
        send(home, new Intent("action_keyboard_enable_prompt"));
        assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("KeyboardEnableDialog"));

        // Enabling this app's LatinIME while the other stays default leads to the switch prompt
        // instead.
        Settings.Secure.putString(home.get().getContentResolver(), "enabled_input_methods",
                "com.zaldario.sms/com.zaldario.inputmethod.latin.LatinIME");
        send(home, new Intent("action_keyboard_default_prompt"));
        assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("KeyboardSwitchDialog"));

        // The download prompt is looked up by its container id, not by a tag, and must be a
        // KeyboardDownloadDialog.
        send(home, new Intent("action_keyboard_download_prompt"));
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.dialog_messages_container)
                instanceof KeyboardDownloadDialog);
    }

    @Test
    public void pushExtrasOpenTheirScreens() {
        ActivityController<MainLauncher> home = startLaterSession();
        // Each row pairs a pushType extra with the activity that push must start.
        Object[][] pushes = {{"messenger_iap", IapActivity.class}, {"messenger_discount", DiscountActivity.class},
                {"messenger_seasonal", SeasonalPushActivity.class}, {"messenger_emoji", EmojiActivity.class},
                {"messenger_coins", CurrencyActivity.class}};
        for (Object[] push : pushes) {
            shadowOf(home.get()).clearNextStartedActivities();
            // An intent with no action, only the pushType extra, is enough to take the push route.
            send(home, new Intent().putExtra("pushType", (String) push[0]));
            Intent started = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(((Class<?>) push[1]).getName(), started.getComponent().getClassName());
        }
        // The seasonal push carries a default button text; a survey push opens its url as data, or
        // Launcher when no url is given; an intent with only url opens that url.
        assertEquals("Get this deal!", shadowOfLast(home, new Intent().putExtra("pushType", "messenger_seasonal"))
                .getStringExtra("buttonText"));
        assertEquals(Uri.parse("https://survey.example/s"), shadowOfLast(home, new Intent()
                .putExtra("pushType", "messenger_survey").putExtra("url", "https://survey.example/s")).getData());
        assertEquals(Launcher.class.getName(), shadowOfLast(home, new Intent().putExtra("pushType", "messenger_survey"))
                .getComponent().getClassName());
        assertEquals(Uri.parse("https://news.example/a"), shadowOfLast(home, new Intent()
                .putExtra("url", "https://news.example/a")).getData());
    }

    /**
     * Clears earlier starts, sends the intent and returns the first activity it started, or null
     * if none.
     */
    private static Intent shadowOfLast(ActivityController<MainLauncher> home, Intent intent) {
        shadowOf(home.get()).clearNextStartedActivities();
        send(home, intent);
        return shadowOf(home.get()).getNextStartedActivity();
    }

    @Test
    public void anImageShareOpensTheShareScreenAndATextShareDoesNot() {
        ActivityController<MainLauncher> home = startLaterSession();
        // A text share without EXTRA_STREAM must not open the share fragment; only the image share
        // does, passing the stream Uri as shareUri.
        send(home, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi"));
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("shareMessengerFragment"));

        Uri image = Uri.parse("content://media/external/images/media/7");
        send(home, new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image));
        Fragment share = home.get().getSupportFragmentManager().findFragmentByTag("shareMessengerFragment");
        assertTrue(share instanceof ShareMessengerFragment);
        assertEquals(image.toString(), share.getArguments().getString("shareUri"));
    }

    @Test
    public void grantingSmsPermissionRefreshesTheInboxAndResultsReachIt() throws InterruptedException {
        // The io scheduler becomes trampoline so SMS loading runs on the calling thread;
        // RxJavaPlugins.reset at the end restores the default.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FakeTelephonyProvider provider = FakeTelephonyProvider.register();
        provider.addThread(1, "5550100", "Lunch at noon?", false, System.currentTimeMillis(), 1);
        MainLauncher launcher = startLaterSession().get();
        // -306 is the inbox page; before the grant its permission panel is visible.
        View inbox = launcher.getWorkspace().getPageForScreenId(-306);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.sms_inbox_permission).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        // Request code 202 with READ_SMS granted; granting on the shadow application first makes
        // permission checks pass as well.
        launcher.onRequestPermissionsResult(202, new String[]{Manifest.permission.READ_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(settings().isSmsPermGrantTracked());
        assertEquals(View.GONE, inbox.findViewById(R.id.sms_inbox_permission).getVisibility());
        assertEquals(1, awaitThreadRows(inbox, 1));

        provider.addThread(2, "5550111", "Back from the chat", true, System.currentTimeMillis(), 2);
        // A RESULT_OK for request 241 must reload the inbox so it lists the thread added just
        // before.
        launcher.onActivityResult(241, Activity.RESULT_OK, null);
        assertEquals(2, awaitThreadRows(inbox, 2));
        RxJavaPlugins.reset();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms of real time and advancing the looper by 20 ms, so it
     * gives up after about 5 seconds; it returns the count found, so a mismatch fails the assert
     * instead of hanging.
     */
    private static int awaitThreadRows(View inbox, int count) throws InterruptedException {
        RecyclerView list = inbox.findViewById(R.id.sms_inbox_list);
        for (int i = 0; i < 500 && list.getChildCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return list.getChildCount();
    }

    @Test
    public void migrationsAddTheirIconsOnce() {
        // Two full sessions, start, resume and destroy, then start and resume again; an icon a
        // migration added on each run would appear twice.
        ActivityController<MainLauncher> home = LauncherHomeTest.startHome();
        resumeAgain(home);
        home.pause().stop().destroy();
        home = LauncherHomeTest.startHome();
        resumeAgain(home);
        MainLauncher launcher = home.get();

        String folder = launcher.getString(R.string.folder_launcher_apps);
        String covid = launcher.getString(R.string.coronavirus_shortcut_title);
        int folders = 0;
        int covids = 0;
        // Counts workspace items whose tag is a folder or shortcut with those titles; the hotseat
        // is not scanned.
        for (CellLayout screen : launcher.getWorkspace().getScreens().values()) {
            for (int i = 0; i < screen.getChildCount(); i++) {
                Object tag = screen.getChildAt(i).getTag();
                if (tag instanceof FolderInfo && folder.contentEquals(((FolderInfo) tag).title)) folders++;
                if (tag instanceof ShortcutInfo && covid.contentEquals(((ShortcutInfo) tag).title)) covids++;
            }
        }
        assertEquals(1, folders);
        assertEquals(1, covids);
    }

    @Test
    public void walkthroughDismissalAddsItsCoinsAndFollowingTheSwipePromptShowsTheInbox() {
        settings().setWalkThroughShown(true);
        ActivityController<MainLauncher> home = startLaterSession();
        MainLauncher launcher = home.get();
        BillingViewModel billing = new ViewModelProvider(launcher).get(BillingViewModel.class);
        // The coins LiveData may hold no value yet; null counts as 0 coins.
        int coins = billing.getCoinsStatusLiveData().getValue() == null ? 0 : billing.getCoinsStatusLiveData().getValue().getAmount();
        launcher.onWalkthroughDismiss();
        idle();
        // Dismissing the walkthrough adds exactly 50 coins.
        assertEquals(coins + 50, billing.getCoinsStatusLiveData().getValue().getAmount());

        // The right-swipe prompt is tagged with the settings_pref_right_swipe string; following it
        // moves to the inbox and marks it shown.
        Fragment prompt = launcher.getSupportFragmentManager().findFragmentByTag(launcher.getString(R.string.settings_pref_right_swipe));
        prompt.getView().findViewById(R.id.right_swipe_follow_btn).performClick();
        idle();
        assertEquals(-306L, currentScreenId(launcher));
        assertTrue(settings().hasRightSwipePromptBeenShown());
    }

    @Test
    public void dayOneRetentionIsLoggedOnce() {
        // installed on the first open, a day and an hour ago
        ActivityController<MainLauncher> home = LauncherHomeTest.startHome();
        // Written after startHome, so it replaces the stamp of the first open; commit makes it
        // visible before the next resume, and two resumes must log the event only once.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zaldario.sms_preferences", 0).edit()
                .putLong("pref_app_install_timestamp", System.currentTimeMillis() - Duration.ofHours(25).toMillis()).commit();
        resumeAgain(home);
        resumeAgain(home);
        // Counts AppEventsLogger log lines that mention the event; ShadowLog keeps lines from both
        // resumes.
        long logged = ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .filter(log -> log.msg.contains("app_day_1_retention")).count();
        assertEquals(1, logged);
    }

    @Test
    public void theCouponLauncherBindsItsServicesAfterTheWalkthrough() {
        // FLAVOR is a static field swapped for this test; the finally puts the old value back for
        // the tests that follow.
        String flavor = BuildConfig.FLAVOR;
        BuildConfig.FLAVOR = "coupon";
        try {
            settings().setWalkThroughShown(true);
            startLaterSession();
            boolean deals = false;
            // Scans every service intent the shadow application recorded for one naming
            // DealsService.
            for (Intent bound : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                deals |= DealsService.class.getName().equals(bound.getComponent().getClassName());
            }
            assertTrue(deals);
        } finally {
            BuildConfig.FLAVOR = flavor;
        }
    }

    @Test
    public void dismissingTheIntroTellsTheLauncher() {
        MainLauncher launcher = startLaterSession().get();
        // The test shows the intro itself; clicking its start button must mark the walkthrough as
        // shown in settings.
        new IntroDialogFragment().show(launcher.getSupportFragmentManager(), "intro");
        idle();
        Fragment intro = launcher.getSupportFragmentManager().findFragmentByTag("intro");
        intro.getView().findViewById(R.id.intro_start_btn).performClick();
        idle();
        assertTrue(settings().hasShownWalkthrough());
    }
}
