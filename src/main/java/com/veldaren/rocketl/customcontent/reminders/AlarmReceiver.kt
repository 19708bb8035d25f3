/*
 * Turns a reminder alarm broadcast into a user notification and then removes that reminder.
 * onReceive reads the reminder id from the intent extras, loads the matching Reminder from the
 * default Realm, passes it to pushNotification, and afterwards deletes it in a transaction.
 * pushNotification builds the notification on the task-reminder channel, registers that channel on
 * API 26 and later, and posts it under one fixed id, so a newer reminder replaces an older one
 * that is still showing.
 */
package com.veldaren.rocketl.customcontent.reminders

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.tasks.model.Reminder
import com.veldaren.rocketl.notifications.NotificationChannels

import io.realm.Realm

import timber.log.Timber

class AlarmReceiver : BroadcastReceiver() {
    /**
     * Only called behind the SDK check in pushNotification, because NotificationChannel exists
     * only from API 26.
     */
    @TargetApi(26)
    internal fun getNotificationChannel(): NotificationChannel {
        return NotificationChannels.taskRemindersChannel()
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("Reminder AlarmReceiver onReceive triggered")
        // Without an intent there is no reminder id to look up, so nothing is shown or deleted.
        if (intent == null) return
        val taskId = intent.getStringExtra("task_id")
        val reminderId = intent.getStringExtra("task_reminder_id")
        Timber.d("task id: $taskId, reminder id: $reminderId")
        val realm = Realm.getDefaultInstance()
        // The lookup matches on the reminder id alone; the task id extra is only logged. A missing
        // or unknown id gives null.
        val reminder = realm.where(Reminder::class.java).equalTo("id", reminderId).findFirst()
        Timber.d("Reminder text: ${reminder?.reminder}")
        // If no stored reminder matches, no notification is posted and nothing is deleted.
        if (reminder == null) return

        pushNotification(context, reminder)
        //delete the reminder after triggering it

        val realmTransaction = Realm.getDefaultInstance()
        // The delete runs after pushNotification, so the reminder text has already been read
        // before the managed object becomes invalid.
        realmTransaction.executeTransaction { reminder.deleteFromRealm() }
    }

    internal fun pushNotification(context: Context?, reminder: Reminder) {
        // A null context skips the notification, but onReceive still goes on to delete the
        // reminder.
        if (context == null) return
        val title = context.getString(R.string.task_reminder)
        val message = reminder.reminder

        val builder = NotificationCompat.Builder(context, NotificationChannels.TASK_REMINDER_ID)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE or
                    NotificationCompat.DEFAULT_LIGHTS)
            .setColor(context.applicationContext.resources.getColor(R.color.primary))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)

        // A tap opens DummyRemindersIconActivity in a fresh, cleared task, with the
        // NOTIFICATION_CLICK extra set to true.
        val intent = Intent(context.applicationContext, DummyRemindersIconActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra(NOTIFICATION_CLICK, true)
        }

        val pendingIntent = PendingIntent.getActivity(
            context.applicationContext,
            Math.random().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )


        builder.setContentIntent(pendingIntent)

        // Add as notification
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists has no effect, so calling this for every
            // notification is allowed.
            manager.createNotificationChannel(getNotificationChannel())
        }
        // Every reminder uses the same NOTIFICATION_ID, so each new post replaces the one
        // currently shown.
        manager.notify(NOTIFICATION_ID, configNotificationFlags(builder.build()))
    }

    private fun configNotificationFlags(notification: Notification): Notification {
        // These flags are added to the ones the builder set. Ongoing keeps the notification from
        // being swiped away, and only-alert-once stops re-alerting when the same id is posted
        // again.
        notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS or
                Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE
        return notification
    }

    companion object {
        private var NOTIFICATION_ID = 211
        private const val REQUEST_CODE = 212
        var NOTIFICATION_CLICK = "notification_click"
            private set
    }

}
