/*
 * Logs a reminders-icon click, and a second event when the launching intent's notification-click
 * extra is true, then starts MainLauncher with the reminders action and finishes.
 */
package com.veldaren.rocketl.customcontent.reminders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.util.Utils;

public class DummyRemindersIconActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.trackEvent("email_reminders_icon_clicked", this);

        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing key default to false, so only a launch with that flag set
        // counts as a notification click.
        if (bundle != null && bundle.getBoolean(AlarmReceiver.Companion.getNOTIFICATION_CLICK(), false)) {
            Utils.trackEvent("reminder_notification_clicked", this);
        }

        Intent dummy = new Intent(this, MainLauncher.class);
        dummy.setAction("com.zaldario.sms.action.VIEW_REMINDERS");

        startActivity(dummy);
        finish();
    }
}
