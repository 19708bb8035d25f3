/*
 * Handles taps on the quick-settings notification buttons. It reads the
 * "notification_event_source" extra, forwards the tap to an optional listener and logs a click
 * event. Data, Search, More and CustomIcon first collapse the notification shade; WiFi and Torch
 * leave it open. Because its constructor takes a listener, this receiver has to be created and
 * registered from code.
 */
package com.veldaren.rocketl.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.veldaren.rocketl.util.Utils

class QuickSettingsNotificationReceiver(private val onQuickSettingsEvent: OnQuickSettingsEvent?) : BroadcastReceiver() {

    override fun onReceive(context : Context, intent : Intent) {
        // A var, because for CustomIcon the tracked value is replaced.
        var event = intent.getStringExtra("notification_event_source")

        // A missing or empty extra does nothing, not even tracking. An unknown non-empty value
        // gets no callback but is still tracked.
        if (!TextUtils.isEmpty(event)) {
            when (event) {
                "WiFi" -> {
                    onQuickSettingsEvent?.onWifiClicked()
                }
                "Data" -> {
                    closeNotificationTray(context)
                    onQuickSettingsEvent?.onMobileDataClicked()
                }
                "Search" -> {
                    closeNotificationTray(context)
                    onQuickSettingsEvent?.onSearchClicked()
                }
                "More" -> {
                    closeNotificationTray(context)
                    onQuickSettingsEvent?.onMoreClicked()
                }
                "CustomIcon" -> {
                    // The custom icon value is what gets tracked for this event
                    event = intent.getStringExtra("notification_custom_icon")
                    closeNotificationTray(context)
                    onQuickSettingsEvent?.onCustomIconClicked()
                }
                "Torch" -> {
                    onQuickSettingsEvent?.onTorchClicked()
                }
            }
            // Logs the source name, or for CustomIcon the value of "notification_custom_icon",
            // which may be null if that extra is absent.
            Utils.trackEvent("notification_quick_setting_click", event)
        }
    }

    private fun closeNotificationTray(context: Context) {
        // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS asks the system to collapse the notification
        // shade.
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }


    interface OnQuickSettingsEvent {
        fun onWifiClicked()
        fun onMobileDataClicked()
        fun onCustomIconClicked()
        fun onTorchClicked()
        fun onSearchClicked()
        fun onMoreClicked()
    }
}
