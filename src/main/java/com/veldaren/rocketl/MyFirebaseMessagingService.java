/*
 * Handles Firebase Cloud Messaging callbacks: token refreshes are logged and tracked, and incoming
 * messages become a system notification whose tap target depends on the pushType data field.
 * onMessageReceived takes the title and body from the notification payload when there is one, else
 * from the data map. It then builds the notification, picks an Intent per push type and posts the
 * notification only when pushType is present. Analytics calls are posted to the main looper, so
 * Utils.trackEvent runs on the main thread and not on the thread that invoked the service.
 */
package com.veldaren.rocketl;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldaren.rocketl.emojistore.ui.CurrencyActivity;
import com.veldaren.rocketl.emojistore.ui.SeasonalPushActivity;
import com.veldaren.rocketl.iap.IapPushActivity;
import com.veldaren.rocketl.notifications.NotificationChannels;
import com.veldaren.rocketl.util.Utils;

import java.util.Random;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when a new FCM token is generated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each new token only goes to logging and tracking here; the token value itself is not
        // passed on.
        sendRegistrationToServer(token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Receipt is tracked with the message id before any parsing, so a push is counted even
        // when no notification follows.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                Utils.trackEvent("push_received", getApplicationContext(), remoteMessage.getMessageId(), false);
            }
        });

        String title, message;

        // Notification payloads take priority; data-only messages carry their text under the title
        // and body keys. Either value may be null, and a null title falls back to the app name in
        // the builder.
        if (remoteMessage.getNotification() == null) {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("body");
        } else {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }

        String url = remoteMessage.getData().get("url");
        String pushType = remoteMessage.getData().get("pushType");
        String articleId = remoteMessage.getData().get("articleid");
        String pushId = remoteMessage.getData().get("pushId");
        // The builder is created for every message but only shown inside the pushType branch; its
        // channel id must match the channel created just before notify on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationChannels.INSTANCE.getFIREBASE_ID())
                .setSmallIcon(com.zaldario.sms.R.drawable.ic_stat_notification)
                .setContentTitle(title != null ? title : getString(com.zaldario.sms.R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setColor(getApplicationContext().getResources().getColor(com.zaldario.sms.R.color.primary));

        // Messages without pushType are tracked as received but produce no notification.
        if (pushType != null) {
            Intent i = null;
            // For messenger_iap the tap opens IapPushActivity with the resolved title and body and
            // a button label, using a fixed label when the data omits buttonText; SINGLE_TOP
            // reuses an instance already on top of its task.
            if (pushType.equals("messenger_iap")) {
                String buttonText = remoteMessage.getData().get("buttonText");
                if (buttonText == null)
                    buttonText = "Block spam now";
                i = new Intent(getApplicationContext(), IapPushActivity.class);
                i.putExtra("title", title);
                i.putExtra("body", message);
                i.putExtra("buttonText", buttonText);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("from_push", true);

            } else if (pushType.equals("messenger_survey")) {
                // A survey opens its url in whatever app handles ACTION_VIEW, or the launcher
                // activity when no url is sent; this branch sets no intent flags.
                if (url != null) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                } else
                    i = new Intent(getApplicationContext(), Launcher.class);
            } else if (pushType.equals("messenger_seasonal")) {
                // Each seasonal field missing from the data gets a fixed default, so
                // SeasonalPushActivity always receives all six extras; the title here is read from
                // the data map only, never from the notification payload.
                String buttonText = remoteMessage.getData().get("buttonText");String originalPrice = remoteMessage.getData().get("originalPrice");
                String t = remoteMessage.getData().get("title");String img = remoteMessage.getData().get("image");String description = remoteMessage.getData().get("description");
                if (buttonText == null)
                    buttonText = "Get this deal!";
                if (originalPrice == null)
                    originalPrice = "$17.99";
                if (t == null)
                    t = "Emojis are ready!";
                if (img == null)
                    img = "1";
                if (description == null)
                    description = "Seasonal Emojis +3100 Coins";

                if (pushId == null)
                    pushId = "2";

                i = new Intent(getApplicationContext(), SeasonalPushActivity.class);
                i.putExtra("buttonText", buttonText);
                i.putExtra("originalPrice", originalPrice);
                i.putExtra("title", t);
                i.putExtra("image", img);
                i.putExtra("description", description);
                i.putExtra("pushId", pushId);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else if (pushType.equals("messenger_emoji")) {
                // When the data carries no pushId, this branch uses its own default, separate from
                // the seasonal one.
                if (pushId == null)
                    pushId = "3";
                i = new Intent(getApplicationContext(), CurrencyActivity.class);
                i.putExtra("pushId", pushId);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("from_push", true);
            } else {
                // Any other push type behaves like the survey branch, but NEW_TASK with CLEAR_TASK
                // clears the target's existing task first, leaving the opened activity as the only
                // one in it.
                if (url != null) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                } else
                    i = new Intent(getApplicationContext(), Launcher.class);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("from_push", true);
            }

            // Every pending intent uses request code 222 with FLAG_UPDATE_CURRENT, so when an
            // equivalent intent is already pending its extras are replaced by this message's
            // values.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 222, i, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {

                // Notification channels exist only from API 26; creating a channel whose id
                // already exists does not add a second one, so this runs on every message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(getNotificationChannel());
                }
                // A random id per notification means earlier notifications are not replaced, and
                // the shown event is tracked only when a NotificationManager was obtained.
                notificationManager.notify((new Random()).nextInt(), notificationBuilder.build());

                Utils.trackEvent("push_notification_shown", getApplicationContext(), false);
            }
        }
    }

    /**
     * Marked for API 26 because NotificationChannel exists only from Android O; its caller checks
     * the SDK level first.
     */
    @TargetApi(26)
    NotificationChannel getNotificationChannel() {
        return NotificationChannels.INSTANCE.firebaseChannel();
    }

    /**
     * Logs the token refresh and tracks it as an event.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Timber.d("Refreshed token");

        // Tracking is posted to the main looper, matching how onMessageReceived reports its
        // events.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> {
            Utils.trackEvent("fb_token_refresh", getApplicationContext(), true);
        });
    }
}
