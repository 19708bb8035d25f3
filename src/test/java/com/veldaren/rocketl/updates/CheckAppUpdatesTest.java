/*
 * Robolectric tests for CheckAppUpdates. Each test puts a JSON update announcement into the
 * Firebase Remote Config defaults under AppUpdater's key, runs a check and inspects the
 * notification that gets posted. They cover the notification text and link, and the once-a-day
 * limit kept through a time stored in default shared preferences. They also check that the
 * READ_SMS permission decides whether anything is posted.
 */
package com.veldaren.rocketl.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rm.remoteconfig.appupdates.AppUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CheckAppUpdatesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Both SMS permissions are granted up front; the second test denies READ_SMS to show that
        // a check then posts nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The announcement is set as a default value, so the check sees it with no fetch.
     */
    private void announce(String appUpdatesJson) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.singletonMap(AppUpdater.KEY_APP_UPDATES, appUpdatesJson));
    }

    /**
     * A fresh CheckAppUpdates per call; idling afterwards lets posted work, such as building the
     * notification, finish before the asserts.
     */
    private void check() {
        new CheckAppUpdates(app).check();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionIsAnnouncedOnceADay() {
        announce("{\"shouldUpdate\":true,\"updateMessage\":\"Version 3.1 is out\",\"updateUrl\":\"https://play.example/app\"}");
        check();

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getNotification(AppUpdater.NOTIFICATION_ID);
        assertEquals("Version 3.1 is out", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://play.example/app", open.getDataString());
        // The "_preferences" file is the default shared preferences file, where the last push time
        // is kept.
        assertTrue(app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .contains("last_notif_pushed_time"));

        // Clearing the notifications and checking again at once posts nothing, because the stored
        // time falls within the day.
        notifications.cancelAll();
        check();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void noNotificationWithoutANewerVersionOrWithoutSmsPermissions() {
        // No announcement is set yet, so nothing is posted.
        check();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // This JSON has no updateUrl; the check at the end shows the link then falls back to the
        // app's store page.
        announce("{\"shouldUpdate\":true}");
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        check();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // With READ_SMS granted again, the same announcement now posts a notification.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        check();
        Notification notification = shadowOf(notifications).getNotification(AppUpdater.NOTIFICATION_ID);
        assertEquals("market://details?id=com.zaldario.sms", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
