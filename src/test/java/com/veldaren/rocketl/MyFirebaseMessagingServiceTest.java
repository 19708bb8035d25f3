/*
 * Tests that drive MyFirebaseMessagingService with data-only messages under Robolectric and check
 * which screen the tap on the posted notification opens and which extras it carries. tapOn builds
 * the message from key/value pairs and calls the service's onMessageReceived. It then requires
 * exactly one posted notification and returns the intent held by that notification's content
 * PendingIntent. Posted notifications stay in the shadow NotificationManager for the whole test,
 * so a test that calls tapOn more than once must cancel all notifications between calls.
 */
package com.veldaren.rocketl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.veldaren.rocketl.emojistore.ui.CurrencyActivity;
import com.veldaren.rocketl.emojistore.ui.SeasonalPushActivity;
import com.veldaren.rocketl.iap.IapPushActivity;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Delivers a data message to the manifest's messaging service; returns what its notification opens. */
    static Intent tapOn(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m1");
        // Arguments are read as alternating key, value pairs, so ("pushType", "url", "url", "x")
        // adds two entries; an odd count throws ArrayIndexOutOfBoundsException at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // setupService creates the service and runs onCreate; onMessageReceived is then called
        // directly, without any Firebase delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is required, so a leftover notification from an earlier call in
        // the same test fails here.
        assertEquals(1, posted.size());
        // getSavedIntent returns the Intent the PendingIntent was built from, not an activity that
        // was actually started.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void iapPushOpensItsOfferWorded() {
        Intent opened = tapOn("pushType", "messenger_iap", "title", "Stop spam", "body", "Premium blocks it");
        assertEquals(IapPushActivity.class.getName(), opened.getComponent().getClassName());

        // The offer screen is started with the tapped intent. The title comes from the pushed
        // field, but the button text is not among the pushed fields, so it is not taken from the
        // message.
        IapPushActivity offer = Robolectric.buildActivity(IapPushActivity.class, opened).setup().get();
        assertEquals("Stop spam", ((TextView) offer.findViewById(R.id.offer_title)).getText().toString());
        assertEquals("Block spam now", ((TextView) offer.findViewById(R.id.offer_buy_btn)).getText().toString());
    }

    @Test
    public void seasonalPushFillsTheMissingFields() {
        // Only a title is pushed; the price and pushId asserted below are absent from the message
        // and must be supplied on the service side.
        Intent opened = tapOn("pushType", "messenger_seasonal", "title", "Winter pack");
        assertEquals(SeasonalPushActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Winter pack", opened.getStringExtra("title"));
        assertEquals("$17.99", opened.getStringExtra("originalPrice"));
        // The seasonal type expects pushId "2" and the emoji type expects "3", so each type
        // carries its own fixed id.
        assertEquals("2", opened.getStringExtra("pushId"));
    }

    @Test
    public void emojiPushOpensTheCoinStore() {
        Intent opened = tapOn("pushType", "messenger_emoji");
        assertEquals(CurrencyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("pushId"));
    }

    @Test
    public void surveyAndUrlPushesOpenTheLinkOtherwiseTheLauncher() {
        assertEquals("https://survey.example/q", tapOn("pushType", "messenger_survey", "url", "https://survey.example/q").getDataString());
        // This cancel is needed because the next tapOn asserts that exactly one notification is
        // posted.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        assertEquals("https://deal.example/", tapOn("pushType", "url", "url", "https://deal.example/").getDataString());
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();

        // A type with no dedicated screen in these tests is expected to fall back to Launcher and
        // to mark the intent with from_push set to true.
        Intent opened = tapOn("pushType", "messenger_coins");
        assertEquals(Launcher.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("from_push", false));
    }

    @Test
    public void messageWithoutPushTypePostsNothing() {
        // The message has no pushType, and the test expects the service to ignore it entirely.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "x").build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
