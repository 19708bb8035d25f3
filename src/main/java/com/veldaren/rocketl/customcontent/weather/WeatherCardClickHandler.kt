/*
 * Handles taps on weather feed cards: radar taps do nothing, and an alert tap removes the alerts
 * card from the feed.
 */
package com.veldaren.rocketl.customcontent.weather

import com.crashlytics.android.Crashlytics

import java.io.PrintWriter
import java.io.StringWriter

import com.veldaren.rocketl.views.adfeed.adapters.FeedAdapter

import kotlinx.coroutines.launch

class WeatherCardClickHandler(private val weatherView: MaterialWeatherView) : FeedAdapter.WeatherCardClickListener {

    override fun radarCardClicked() {
    }

    override fun alertCardClicked() {
        // Remove the alerts card (view type 13) at position 1 if it is there
        if (weatherView.recyclerAdapter.getItemViewType(1) == 13) {
            // The backing list changes at once, but the adapter is only told of the removal later
            // on mainUIScope, and any failure of that notify is logged to Crashlytics with its
            // stack trace instead of being thrown.
            weatherView.items.removeAt(1)
            weatherView.mainUIScope.launch {
                try {
                    weatherView.recyclerAdapter.notifyItemRemoved(1)
                } catch (e: Exception) {
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    e.printStackTrace(pw)
                    Crashlytics.log(sw.toString())
                }
            }
        }
    }
}
