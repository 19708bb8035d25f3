/*
 * Robolectric tests that run WalkthroughActivity from a given start point and follow the steps its
 * walkthrough fragment shows. First comes a prompt to make this launcher the default home app,
 * then an SMS step that asks for the SMS role. installOtherHomeApp makes the default-launcher
 * check fail so the prompt appears. When the launcher is already default and READ_SMS is granted,
 * nothing is asked and the walkthrough ends at once. Steps are found by tag as child fragments of
 * "walkthrough_dialog", and finishing is checked after advancing the clock 3 seconds.
 */
package com.veldaren.rocketl.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.veldaren.rocketl.customcontent.sms.WalkthroughActivity;
import com.veldaren.rocketl.customcontent.sms.smsutils.SmsPermissionGuidelineActivity;
import com.veldaren.rocketl.customcontent.sms.walkthrough.MainSmsEnableFragment;
import com.veldaren.rocketl.defaultlauncher.DefaultLauncher;
import com.veldaren.rocketl.defaultlauncher.DefaultLauncherDialogFragment;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowRoleManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Another home app with a higher priority, so this launcher is not the default. */
    static void installOtherHomeApp() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("com.other.home", "com.other.home.Home");
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = component.getPackageName();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.applicationInfo = appInfo;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.applicationInfo = appInfo;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        // A home app declares MAIN with the HOME and DEFAULT categories; DEFAULT is needed for the
        // filter to match an implicit HOME intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(100);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * start_point chooses where the walkthrough begins: in these tests 0 includes the default
     * prompt and 1 goes straight to the SMS step. setup runs the activity up to resume, and idling
     * lets the walkthrough fragment be added.
     */
    private WalkthroughActivity start(int startPoint) {
        Intent intent = new Intent(context, WalkthroughActivity.class).putExtra("start_point", startPoint);
        ActivityController<WalkthroughActivity> controller = Robolectric.buildActivity(WalkthroughActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Fragment walkthrough(WalkthroughActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("walkthrough_dialog");
    }

    /**
     * The start button in the walkthrough fragment begins the steps; idling lets the first step's
     * fragment appear.
     */
    private static void tapStart(WalkthroughActivity activity) {
        walkthrough(activity).requireView().findViewById(R.id.walk_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fromTheStartItAsksForDefaultThenForTheSmsRoleAndFinishes() {
        installOtherHomeApp();
        assertFalse(DefaultLauncher.isDefaultLauncher(RuntimeEnvironment.getApplication()));

        WalkthroughActivity activity = start(0);
        // The SMS role is made available before starting, so the SMS step can request it through
        // RoleManager.
        ShadowRoleManager roles = Shadow.extract(activity.getSystemService(RoleManager.class));
        roles.addAvailableRole(RoleManager.ROLE_SMS);
        tapStart(activity);

        Fragment walkthrough = walkthrough(activity);
        DefaultLauncherDialogFragment prompt = (DefaultLauncherDialogFragment)
                walkthrough.getChildFragmentManager().findFragmentByTag("walkthrough_default_prompt");
        assertNotNull(prompt);
        prompt.requireView().findViewById(R.id.default_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsItemPresenter settings = SettingsItemPresenter.getInstance(context);
        assertTrue(settings.hasShownWalkthroughDefaultPrompt());
        // The stored source marks that the default prompt came from the walkthrough's first run.
        assertEquals("walkthrough_default_prompt_1st", settings.getDefaultSource());
        // makePrefered opens the home chooser, then home again through openDefault.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        MainSmsEnableFragment smsStep = (MainSmsEnableFragment)
                walkthrough.getChildFragmentManager().findFragmentByTag("walkthrough_sms_step");
        assertNotNull(smsStep);
        smsStep.requireView().findViewById(R.id.walk_sms_btn).performClick();

        // Drains every activity started for a result. The one with REQUEST_DEFAULT_SMS is kept as
        // the role request, and the class names of those with an explicit component are collected,
        // such as the permission guideline screen.
        ShadowActivity.IntentForResult request = null;
        List<String> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult(); next != null;
                next = shadowOf(activity).getNextStartedActivityForResult()) {
            if (next.requestCode == WalkthroughManager.REQUEST_DEFAULT_SMS) request = next;
            if (next.intent.getComponent() != null) started.add(next.intent.getComponent().getClassName());
        }
        assertNotNull(request);
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.getAction());
        assertTrue(started.contains(SmsPermissionGuidelineActivity.class.getName()));

        // Answering the role request with RESULT_OK ends the walkthrough: it is marked shown, but
        // the activity stays open until the delay passes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.hasShownWalkthrough());
        assertFalse(activity.isFinishing());
        // Advances the paused main looper clock by 3 seconds so the delayed finish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startPointOneShowsOnlyTheSmsStep() {
        // Another home app is installed, yet start point 1 still skips the default prompt.
        installOtherHomeApp();
        WalkthroughActivity activity = start(1);
        tapStart(activity);

        Fragment walkthrough = walkthrough(activity);
        assertNull(walkthrough.getChildFragmentManager().findFragmentByTag("walkthrough_default_prompt"));
        assertNotNull(walkthrough.getChildFragmentManager().findFragmentByTag("walkthrough_sms_step"));
    }

    @Test
    public void withNothingLeftToAskTheWalkthroughEndsAtOnce() {
        // With READ_SMS granted and no other home app installed, this launcher is already default,
        // so neither step is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_SMS);
        assertTrue(DefaultLauncher.isDefaultLauncher(RuntimeEnvironment.getApplication()));
        WalkthroughActivity activity = start(0);
        tapStart(activity);

        assertTrue(SettingsItemPresenter.getInstance(context).hasShownWalkthrough());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }
}
