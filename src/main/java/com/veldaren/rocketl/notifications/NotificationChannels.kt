/*
 * Builds NotificationChannel objects for each notification category the app posts. Every id is the
 * package name, ".Notification." and a fixed suffix, so ids are unique per category. The ids are
 * computed once, on first access to the object, from LauncherApp.application, which must already
 * be set by then. Each factory returns a new, unregistered channel, and the caller must pass it to
 * NotificationManager. The launcher services channel uses IMPORTANCE_NONE and the rest use
 * IMPORTANCE_HIGH. Lights and vibration are off only for the search and board channels. Some names
 * and descriptions are built from R.string.app_name.
 */
package com.veldaren.rocketl.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp

object NotificationChannels {

    /**
     * Example: for package "a.b" this yields "a.b.Notification.LauncherServices". Once the system
     * has a channel with a given id, the app can no longer change its importance, so new behavior
     * needs a new suffix.
     */
    private val LAUNCHER_SERVICES_ID = LauncherApp.application.getPackageName() + "." + Notification::class.java.simpleName + ".LauncherServices"
    val SEARCH_NOTIFICATION_ID = LauncherApp.application.getPackageName() + "." + Notification::class.java.simpleName + ".SearchNotification"
    val DEFAULT_LAUNCHER_ID = LauncherApp.application.getPackageName() + "." + Notification::class.java.simpleName + ".Default"
    val INCOMING_MESSAGE_ID = LauncherApp.application.getPackageName() + "." + Notification::class.java.simpleName + ".IncomingMessage"
    val QUICK_SETTINGS_ID = LauncherApp.application.getPackageName() + "." + Notification::class.java.simpleName + ".QuickSettings"
    val FIREBASE_ID = LauncherApp.application.getPackageName() + "." + Notification::class.java.simpleName + ".Firebase"
    val BOARD_NOTIFICATION_ID = LauncherApp.application.getPackageName() + "." + Notification::class.java.simpleName + ".BoardNotification"
    val OTHER_LAUNCHER_INSTALLED_ID = LauncherApp.application.getPackageName() + "." + Notification::class.java.simpleName + ".OtherLauncherInstalled"

    /**
     * At IMPORTANCE_NONE the system does not show this channel's notifications. No description,
     * lights or badge setting is applied.
     */
    fun launcherServicesChannel() : NotificationChannel {
        val name: String = "Launcher Services"
        val importance: Int = NotificationManager.IMPORTANCE_NONE
        return NotificationChannel(
                LAUNCHER_SERVICES_ID,
                name,
                importance
        )
    }

    /**
     * High importance puts the search bar notification prominently in the shade, while lights and
     * vibration stay off so it stays silent.
     */
    fun searchNotificationChannel() : NotificationChannel {
        val name: String = "Quick Search Bar"
        val importance: Int = NotificationManager.IMPORTANCE_HIGH
        var channel = NotificationChannel(
                SEARCH_NOTIFICATION_ID,
                name,
                importance
        )
        channel.description = "Provides easy and quick access to search the web from your notification drawer"
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.setShowBadge(true)
        return channel
    }

    /**
     * Same settings as the search channel, but with its own id so users can mute it separately.
     */
    fun boardNotificationChannel() : NotificationChannel {
        val name: String = "board notification"
        val importance: Int = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(
                BOARD_NOTIFICATION_ID,
                name,
                importance
        )
        channel.description = "Provides easy and quick buttons on notification to access Emoji and Customize"
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.setShowBadge(true)
        return channel
    }

    /**
     * Name and description are read from resources on each call, so they follow the current
     * locale's app_name.
     */
    fun defaultLauncherChannel() : NotificationChannel {
        val name = LauncherApp.application.getString(R.string.app_name) + " Tips"
        val description = "Receive advice on how to improve your experience with " + LauncherApp.application.getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(
                DEFAULT_LAUNCHER_ID,
                name,
                importance
        )
        channel.description = description
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.setShowBadge(true)
        return channel
    }

    /**
     * Shares the tips channel's description, but its name is the bare app name and its id is
     * separate.
     */
    fun otherLauncherInstalledChannel(): NotificationChannel {
        val name = LauncherApp.application.getString(R.string.app_name)
        val description = "Receive advice on how to improve your experience with " + LauncherApp.application.getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(
                OTHER_LAUNCHER_INSTALLED_ID,
                name,
                importance
        )
        channel.description = description
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.setShowBadge(true)
        return channel
    }

    /**
     * Name is app_name plus " Updates"; lights, vibration and badge are all on.
     */
    fun firebaseChannel() : NotificationChannel {
        val name = LauncherApp.application.getString(R.string.app_name) + " Updates"
        val description = "Receive updates from " + LauncherApp.application.getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(
                FIREBASE_ID,
                name,
                importance
        )
        channel.description = description
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.setShowBadge(true)
        return channel
    }

    /**
     * Unlike the search and board channels, message alerts keep lights and vibration so new SMS or
     * MMS are noticed.
     */
    fun incomingMessageChannel() : NotificationChannel {
        val name: String = "Incoming SMS/MMS"
        val importance: Int = NotificationManager.IMPORTANCE_HIGH
        var channel = NotificationChannel(
                INCOMING_MESSAGE_ID,
                name,
                importance
        )
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.setShowBadge(true)
        channel.description = "Receive notifications when you receive a new sms or mms"
        return channel
    }

    /**
     * Quick settings posts at high importance with lights, vibration and badge enabled.
     */
    fun quickSettingsChannel() : NotificationChannel {
        val name: String = "Quick Settings"
        val importance: Int = NotificationManager.IMPORTANCE_HIGH
        var channel = NotificationChannel(
                QUICK_SETTINGS_ID,
                name,
                importance
        )
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.setShowBadge(true)
        channel.description = "Control your phone settings right from your notifications"
        return channel
    }

}
