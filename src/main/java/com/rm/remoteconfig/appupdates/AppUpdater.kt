/*
 * Decides from Firebase Remote Config whether to post an app update notification, then posts it.
 * pushUpdateIfAvailable reads the current app_updates value only to pick the fetch interval. It
 * then fetches and activates, reads the value again and notifies when shouldUpdate is true.
 * readAppUpdate turns the JSON into an AppUpdate and falls back to a default one. pushNotification
 * builds the view intent, the channel and the notification.
 */
package com.rm.remoteconfig.appupdates

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rm.remoteconfig.appupdates.data.AppUpdate
import com.rm.tracking.EventTrackingListener
import com.zaldario.sms.R
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Posts an update notification when the remote config's "app_updates" value (an AppUpdate as
 * JSON) says a newer version is out; tapping it opens the update URL, or the app's store page.
 */
class AppUpdater(private val context: Context, private val trackingListener: EventTrackingListener) {

    fun pushUpdateIfAvailable() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The interval comes from the value already activated, in milliseconds. It defaults to one
        // day (24 * 60 * 60 * 1000 = 86,400,000 ms), which becomes 86,400 seconds as fetch's
        // minimum interval.
        val interval = readAppUpdate(remoteConfig).clientRefreshInterval ?: DEFAULT_REFRESH_INTERVAL
        remoteConfig.fetch(TimeUnit.MILLISECONDS.toSeconds(interval))
            .continueWithTask { remoteConfig.activate() }
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Timber.e(task.exception, "App update config not fetched")
                }
                // Runs even when fetch or activate failed, so a value activated earlier can still
                // post the notification.
                val appUpdate = readAppUpdate(remoteConfig)
                // shouldUpdate is nullable, so a missing field counts as no update.
                if (appUpdate.shouldUpdate == true) {
                    pushNotification(appUpdate)
                    trackingListener.track("rc_app_updates_notification_pushed")
                }
            }
    }

    private fun readAppUpdate(remoteConfig: FirebaseRemoteConfig): AppUpdate {
        val json = remoteConfig.getString(KEY_APP_UPDATES)
        // A blank string means the key holds nothing, so it is handled like malformed JSON and
        // gives a default AppUpdate.
        if (json.isBlank()) return AppUpdate()
        return try {
            // Gson returns null for the JSON literal null, hence the fallback.
            Gson().fromJson(json, AppUpdate::class.java) ?: AppUpdate()
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Bad %s value", KEY_APP_UPDATES)
            AppUpdate()
        }
    }

    private fun pushNotification(appUpdate: AppUpdate) {
        // Without an update URL, the store page of this package opens through the market scheme.
        val url = appUpdate.updateUrl ?: "market://details?id=${context.packageName}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        val pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags)

        // Channels exist only from API 26. Creating the same channel id again is allowed, so this
        // can run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(
                CHANNEL_ID, context.getString(R.string.app_update_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val message = appUpdate.updateMessage ?: context.getString(R.string.app_update_message)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_update)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // NOTIFICATION_ID is fixed and is also the PendingIntent request code, so a later post
        // replaces one that is still showing.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val KEY_APP_UPDATES = "app_updates"
        const val NOTIFICATION_ID = 5601
        private const val CHANNEL_ID = "app_updates"
        /**
         * In milliseconds, the same unit as clientRefreshInterval, which pushUpdateIfAvailable
         * converts to seconds.
         */
        private const val DEFAULT_REFRESH_INTERVAL = 24 * 60 * 60 * 1000L
    }
}
