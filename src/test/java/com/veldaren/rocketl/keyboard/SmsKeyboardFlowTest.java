/*
 * Robolectric tests for the keyboard setup flow and the checks behind it. setInputMethods writes
 * the two secure settings that list the enabled input methods and the current one. Every test
 * drives KeyboardUtils, SmsKeyboardActivity or KeyboardJobService by changing them. The flow test
 * follows the walkthrough button to the settings screen, then the action_sms_keyboard_enabled
 * intent back into the activity, then the switch button to setup. The job test checks the periodic
 * reminder and how it ends.
 */
package com.veldaren.rocketl.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.veldaren.rocketl.keyboard.smskeyboard.SmsEnableKeyboardGuidelineActivity;
import com.veldaren.rocketl.keyboard.smskeyboard.SmsKeyboardActivity;
import com.zaldario.inputmethod.latin.setup.SetupActivity;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmsKeyboardFlowTest {
    /**
     * Component string of this app's input method, in the package/class form that the secure
     * settings use.
     */
    private static final String OUR_IME = "com.zaldario.sms/com.zaldario.inputmethod.latin.LatinIME";
    private static final String OTHER_IME = "com.other.keyboard/.Ime";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both values are plain strings; enabled_input_methods joins components with colons.
     */
    private void setInputMethods(String enabled, String current) {
        Settings.Secure.putString(context.getContentResolver(), "enabled_input_methods", enabled);
        Settings.Secure.putString(context.getContentResolver(), "default_input_method", current);
    }

    @Test
    public void keyboardSetupLeadsThroughSettingsAndGuidelineToThePicker() {
        setInputMethods(OTHER_IME, OTHER_IME);
        ActivityController<SmsKeyboardActivity> controller = Robolectric.buildActivity(SmsKeyboardActivity.class).setup();
        SmsKeyboardActivity activity = controller.get();
        androidx.fragment.app.Fragment setup = activity.getSupportFragmentManager().findFragmentByTag("keyboard_setup_fragment");
        assertNotNull(setup);

        setup.requireView().findViewById(R.id.keyboard_walkthrough_btn).performClick();
        // the guideline overlay is started last, over the input method settings
        assertEquals(SmsEnableKeyboardGuidelineActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Read second: the intent that opens the system input method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        setInputMethods(OTHER_IME + ":" + OUR_IME, OTHER_IME);
        // A change is posted on the setting's URI so that an observer registered on it runs once
        // the main looper is idled. That observer must then start an intent with the enabled
        // action.
        activity.getContentResolver().notifyChange(Settings.Secure.getUriFor("enabled_input_methods"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent enabled = shadowOf(activity).getNextStartedActivity();
        assertEquals("action_sms_keyboard_enabled", enabled.getAction());

        // Feeding that intent back as a new intent must show the switch container. The switch
        // button then starts SetupActivity and finishes this activity.
        controller.newIntent(enabled);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_sms_keyboard_container).getVisibility());
        activity.findViewById(R.id.switch_sms_btn).performClick();
        assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the input method picker opens 500 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void checksReadTheSecureInputMethodSettings() {
        // The ;123 suffix follows the settings format for subtype ids, and it must not hide our
        // component from the enabled check.
        setInputMethods(OTHER_IME + ":" + OUR_IME + ";123", OTHER_IME);
        assertTrue(KeyboardUtils.INSTANCE.isThisKeyboardEnabled(context));
        assertFalse(KeyboardUtils.INSTANCE.isThisKeyboardSetAsDefaultIME(context));
        setInputMethods(OTHER_IME, OUR_IME);
        assertFalse(KeyboardUtils.INSTANCE.isThisKeyboardEnabled(context));
        assertTrue(KeyboardUtils.INSTANCE.isThisKeyboardSetAsDefaultIME(context));
        // Empty settings must make both checks false rather than throw.
        setInputMethods("", "");
        assertFalse(KeyboardUtils.INSTANCE.isThisKeyboardEnabled(context));
        assertFalse(KeyboardUtils.INSTANCE.isThisKeyboardSetAsDefaultIME(context));
    }

    @Test
    public void periodicJobRemindsToSwitchAndStopsOnceTheKeyboardIsDefault() {
        // Schedules the periodic check. The scheduler must then hold a periodic job under id 43
        // with that interval, run by KeyboardJobService.
        KeyboardUtils.INSTANCE.startCheckingForKeyboardDefault(context, 43200000);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(43);
        assertNotNull(job);
        assertTrue(job.isPeriodic());
        assertEquals(43200000, job.getIntervalMillis());
        assertEquals(KeyboardJobService.class.getName(), job.getService().getClassName());

        KeyboardJobService service = Robolectric.buildService(KeyboardJobService.class).create().get();
        // Robolectric builds JobParameters without a constructor, so its job id stays 0 until it
        // is set below.
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        // Enabled but not the default: the run must post the reminder notification, whose tap
        // intent carries the default-prompt action.
        setInputMethods(OUR_IME, OTHER_IME);
        service.onStartJob(params);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Notification reminder = shadowOf(notifications).getNotification(KeyboardJobService.NOTIFICATION_ID);
        assertNotNull(reminder);
        assertEquals("action_keyboard_default_prompt", shadowOf(reminder.contentIntent).getSavedIntent().getAction());

        // The job is scheduled again and the parameters get its id, 43. With our keyboard now the
        // default, the run must leave no pending job.
        KeyboardUtils.INSTANCE.startCheckingForKeyboardDefault(context, 43200000);
        org.robolectric.util.ReflectionHelpers.setField(params, "jobId", 43);
        setInputMethods(OUR_IME, OUR_IME);
        service.onStartJob(params);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
