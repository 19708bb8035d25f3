/*
 * Receives the weather broadcast, reads the alert name and time from its extras under the same
 * string-resource keys the sender writes, and forwards both to the callback given at construction.
 */
package com.veldaren.rocketl.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zaldario.sms.R

class WeatherNotificationReceiver(private val onWeatherNotificationEvent: WeatherNotifcationEvent):BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val intentExtras = intent!!.extras
        val alertName = intentExtras.getString(context?.applicationContext?.getString(R.string.notification_weather_alert_name))
        val alertTime = intentExtras.getString(context?.applicationContext?.getString(R.string.notification_weather_alert_time))
        onWeatherNotificationEvent.onAlertReceived(alertName, alertTime)
    }

    interface WeatherNotifcationEvent{
        fun onAlertReceived(alertName: String, alertTime: String)
    }
}
