/*
 * Builds and posts the new-mail notification for one account. The constructor fetches the system
 * notification manager from the application context and, on API 26 and later, registers the
 * incoming email channel, so an instance must exist before notifyNewMessages runs for that channel
 * to be in place. notifyNewMessages picks a single-message or multi-message inbox layout, adds
 * sound, lights, vibration and auto-cancel, and posts under one fixed id.
 */
package com.veldaren.rocketl.customcontent.email;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.notifications.NotificationChannels;

import java.util.List;
import java.util.Random;

public class InboxNotificationManager {
    private NotificationManager notificationManager;
    private Random random;
    private NotificationChannel emailChannel;

    public InboxNotificationManager() {
        random = new Random();
        Context mContext = LauncherApp.application.getApplicationContext();
        notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; registering a channel that already exists
        // leaves it as it is, so creating several instances does not duplicate it.
        if (Build.VERSION.SDK_INT >= 26) {
            emailChannel = getNotificationChannel();
            notificationManager.createNotificationChannel(emailChannel);
        }
    }

    /**
     * newEmails must not be null and mCredential must supply the account name; an empty list falls
     * into the multi-message branch and posts "0 New Messages" with no lines.
     */
    void notifyNewMessages(GoogleAccountCredential mCredential, List<Mail> newEmails) {
        Notification notification;
        Context mContext = LauncherApp.application.getApplicationContext();
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext, NotificationChannels.INSTANCE.getINCOMING_EMAIL_ID());

        if (newEmails.size() == 1) {
            Mail mail = newEmails.get(0);
            // With one mail the ticker reads, for example, "1 New Message (name)", and the
            // collapsed body shows that mail's sender and snippet.
            String ticker = newEmails.size() + " New Message (" + mCredential.getSelectedAccountName() + ")";
            NotificationCompat.InboxStyle inbox =
                    new NotificationCompat.InboxStyle(
                            builder
                                    .setTicker(ticker)
                                    .setSmallIcon(R.drawable.ic_stat_email_notification)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentTitle(ticker)
                                    .setContentText(mail.from + ": " + mail.snippet)
                                    .setNumber(newEmails.size())
                                    .setContentIntent(EmailInboxFragment.Companion.getPendingIntent()))
                            .setBigContentTitle("New Message");
            inbox.addLine(mail.from + ": " + mail.snippet);
            notification = inbox.build();

        } else {
            String ticker = newEmails.size() + " New Messages (" + mCredential.getSelectedAccountName() + ")";
            NotificationCompat.InboxStyle inbox =
                    new NotificationCompat.InboxStyle(
                            builder
                                    .setTicker(ticker)
                                    .setSmallIcon(R.drawable.ic_stat_email_notification)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentTitle(ticker)
                                    .setContentText(mCredential.getSelectedAccountName())
                                    .setNumber(newEmails.size())
                                    .setContentIntent(EmailInboxFragment.Companion.getPendingIntent()))
                            .setBigContentTitle("Your Messages:");
            // Only the first four mails become lines; the rest are counted. With six mails,
            // indices 0 to 3 are listed, extraEmails ends at 2 and the summary reads "+2 More".
            int extraEmails = 0;
            for (int i = 0; i < newEmails.size(); i++) {
                if (i < 4) {
                    Mail mail = newEmails.get(i);
                    inbox.addLine(mail.from + ": " + mail.snippet);
                } else {
                    extraEmails++;
                }
            }
            if (extraEmails > 0) {
                inbox.setSummaryText("+" + extraEmails + " More");
            }
            notification = inbox.build();
        }
        // Flags are OR-ed in so defaults already set by the builder are kept; auto-cancel removes
        // the notification when the user taps it.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        if (notificationManager != null) {
            // Because the id is fixed, each new post replaces the previous mail notification
            // instead of adding another one.
            notificationManager.notify(245, notification);
        }
    }

    @TargetApi(26)
    private NotificationChannel getNotificationChannel() {
        return NotificationChannels.INSTANCE.incomingEmailChannel();
    }
}
