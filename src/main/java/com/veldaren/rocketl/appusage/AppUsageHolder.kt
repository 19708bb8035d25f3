/*
 * Fills one row from an AppUsage, taking the range label, the full item list and the last-used
 * date format from the adapter passed in.
 */
package com.veldaren.rocketl.appusage

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * One app's row: icon, name, then either the time spent in it or its launches over the range,
 * with a bar for its share and the day it was last used.
 */
class AppUsageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val icon: ImageView = itemView.findViewById<ImageView>(R.id.app_usage_icon)!!
    private val name: TextView = itemView.findViewById<TextView>(R.id.app_usage_name)!!
    private val amount: TextView = itemView.findViewById<TextView>(R.id.app_usage_amount)!!
    private val lastUsed: TextView = itemView.findViewById<TextView>(R.id.app_usage_last_used)!!
    private val share: ProgressBar = itemView.findViewById<ProgressBar>(R.id.app_usage_share)!!

    fun bindView(usageStats: AppUsage, adapter: AppUsageAdapter, hoursSpent: Boolean, totalLaunchCount: Int) {
        val context = itemView.context
        icon.setImageDrawable(usageStats.icon)
        name.text = usageStats.appName
        val range = adapter.humanReadableRange(adapter.rangeInDays)
        if (hoursSpent) {
            val millis = usageStats.usageStats.totalTimeInForeground
            val hours = TimeUnit.MILLISECONDS.toHours(millis)
            // Hours are whole hours and minutes are the remainder: 5,400,000 ms gives 1 h 30 min.
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
            amount.text = context.getString(R.string.app_usage_time_spent, hours, minutes, range).trim()
            // The time bar is relative to the longest time in the adapter's list, so the top app
            // fills it: 30 min against a 60 min maximum gives 50. A null list, or all-zero times,
            // gives 0.
            val longest = adapter.items?.maxOfOrNull { it.usageStats.totalTimeInForeground } ?: 0L
            share.progress = if (longest > 0) (millis * 100 / longest).toInt() else 0
        } else {
            // The count is passed twice, once to pick the plural form and once as a format
            // argument.
            amount.text = context.resources.getQuantityString(R.plurals.app_usage_launches,
                    usageStats.launchCount, usageStats.launchCount, range).trim()
            // The launch bar is this app's share of all launches, rounded down: 5 of 20 gives 25.
            share.progress = if (totalLaunchCount > 0) usageStats.launchCount * 100 / totalLaunchCount else 0
        }
        lastUsed.text = context.getString(R.string.app_usage_last_used,
                adapter.lastTimeSdf.format(Date(usageStats.usageStats.lastTimeUsed)))
    }
}
