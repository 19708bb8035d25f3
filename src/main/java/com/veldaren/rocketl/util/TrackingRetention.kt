/*
 * Records the first install time and later logs a one-time day-1 retention event to the given
 * AppEventsLogger. appInstalled writes the timestamp only when it is absent, so repeated calls
 * keep the first value. checkForPendingRetentionEvents compares that timestamp with now. When
 * exactly one whole day has passed and the day-one flag is unset, it sets the flag and logs
 * "fb_mobile_level_achieved".
 */
package com.veldaren.rocketl.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import timber.log.Timber
import java.util.concurrent.TimeUnit

object TrackingRetention {

    fun appInstalled(context: Context) {
        getPrefs(context)?.let {
            if(!it.contains("pref_app_install_timestamp")) {
                it.edit()
                    .putLong("pref_app_install_timestamp", System.currentTimeMillis())
                    .commit()
            }
        }
    }

    fun installTimeInMillis(context: Context): Long? {
        // A missing timestamp reads as Long.MAX_VALUE, so it looks like a future time and the
        // difference in checkForPendingRetentionEvents goes negative.
        return getPrefs(context)?.getLong("pref_app_install_timestamp", Long.MAX_VALUE)
    }

    fun isDayOneTracked(context: Context): Boolean? {
        return getPrefs(context)?.getBoolean("pref_app_day_1_ret_tracked", false)
    }

    private fun setDayOneTracked(context: Context) {
        getPrefs(context)?.edit()
            ?.putBoolean("pref_app_day_1_ret_tracked", true)
            ?.commit()
    }

    fun checkForPendingRetentionEvents(context: Context, appEventsLogger: AppEventsLogger) {
        val currentTimeMillis = System.currentTimeMillis()
        installTimeInMillis(context)?.let { installTimeInMillis ->
            val dif = currentTimeMillis - installTimeInMillis
            // Negative when appInstalled never stored a time or the clock moved back; nothing is
            // logged then.
            if(dif < 0) {
                Timber.d("Install time wasn't tracked")
            } else {
                val dayDif = TimeUnit.DAYS.convert(dif, TimeUnit.MILLISECONDS)
                // Truncation makes this true only from 24h up to just under 48h after install; a
                // first check at 49h gives 2 and the event is never logged.
                if(dayDif == 1L) {
                    if(isDayOneTracked(context) == false) {
                        // The flag is written with commit before logging, so a repeated call
                        // within the same window does not log twice.
                        setDayOneTracked(context)
                        trackAchievementUnlocked("app_day_1_retention", appEventsLogger)
                    }
                }
            }
        }
    }

    private fun trackAchievementUnlocked(description: String, appEventsLogger: AppEventsLogger) {
        val params = Bundle()
        params.putString("fb_description", description)
        appEventsLogger.logEvent("fb_mobile_level_achieved", params)
    }

    private fun getPrefs(context: Context): SharedPreferences? {
        return context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    }
}
