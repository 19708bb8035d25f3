/*
 * Decides whether AppUpdater may push an update notification, and records each push so the next
 * one waits at least a day. check() builds a tracking listener that forwards every event to
 * Utils.trackEvent and, on the "rc_app_updates_notification_pushed" event, stores the current time
 * under "last_notif_pushed_time". hasOneDayPassed reads that same key before AppUpdater is
 * created. The push is attempted only when both the permission check and the one-day check pass.
 */
package com.veldaren.rocketl.updates

import android.content.Context
import android.content.SharedPreferences
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils
import com.rm.remoteconfig.appupdates.AppUpdater
import com.rm.tracking.EventTrackingListener
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber
import java.util.concurrent.TimeUnit

class CheckAppUpdates(private val context: Context) {

    fun check() {
        val trackingListener = object : EventTrackingListener {
            override fun track(event: String, screen: String?,
                               extras: HashMap<String, String>?) {
                Timber.d("An event track request has been made $event")
                Utils.trackEvent(event, screen, extras)
                when (event) {
                    "rc_app_updates_notification_pushed" -> {
                        // The time is saved only when the updater reports a push, so a check that
                        // finds no update does not restart the one-day wait.
                        notificationPushed()
                    }
                }
            }
        }

        Timber.d("CheckAppUpdates ::: has permissions ${hasRequiredPermissions()} ::: has one day passed ${hasOneDayPassed()}")
        if (hasRequiredPermissions() && hasOneDayPassed()) {
            AppUpdater(context, trackingListener).pushUpdateIfAvailable()
        }
    }

    private fun notificationPushed() {
        getPrefs(context)?.edit()?.putLong("last_notif_pushed_time", System.currentTimeMillis())?.apply()
    }

    private fun hasOneDayPassed(): Boolean {
        var result = true
        getPrefs(context)?.let {
            if (it.contains("last_notif_pushed_time")) {
                val lastTimeNotifPushed = it.getLong("last_notif_pushed_time", 0)
                val dif = System.currentTimeMillis() - lastTimeNotifPushed
                // Conversion truncates, e.g. 23h59m gives 0 and blocks the push, while 24h gives 1
                // and allows it. A negative difference from a clock set back also blocks it, and a
                // missing key allows it.
                val dayDif = TimeUnit.DAYS.convert(dif, TimeUnit.MILLISECONDS)
                if (dayDif < 1) {
                    result = false
                }
            }
        }

        return result
    }

    private fun hasRequiredPermissions(): Boolean {
        // SMS permissions are required only in the messenger launcher; any other launcher passes
        // this check.
        return if(LauncherUtils.isMessengerLauncher()) hasSmsPermissions() else true
    }

    private fun hasSmsPermissions(): Boolean {
        return EasyPermissions.hasPermissions(context, *SMSChatActivity.SMS_CHAT_PERMS)
    }

    /**
     * Uses the package-named preferences file, the same one TrackingRetention reads and writes.
     */
    private fun getPrefs(context: Context): SharedPreferences? = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
}
