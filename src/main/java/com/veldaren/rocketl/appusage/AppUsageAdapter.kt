/*
 * Feeds a RecyclerView from a nullable list of AppUsage entries, inflating one item_app_usage row
 * per entry and handing each AppUsageHolder its entry, this adapter, the hoursSpent flag and
 * totalLaunchesCount. Only assigning items triggers a refresh; the other public fields take effect
 * at the next bind.
 */
package com.veldaren.rocketl.appusage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import java.text.SimpleDateFormat
import java.util.Locale

class AppUsageAdapter(
        private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<AppUsage>? = null
        set(value) {
            field = value
            // Every assignment, null included, redraws all rows; null gives zero rows.
            notifyDataSetChanged()
        }
    var totalLaunchesCount = 0

    private val inflater = LayoutInflater.from(context)
    val lastTimeSdf = SimpleDateFormat("MMMM dd, yyyy", Locale.US)
    var rangeInDays: Long = 1
    var hoursSpent = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AppUsageHolder(inflater.inflate(R.layout.item_app_usage, parent, false))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items?.get(position)?.let {
            // Rows from any other holder type are left unbound.
            if (holder is AppUsageHolder) holder.bindView(
                    usageStats = it,
                    adapter = this,
                    hoursSpent = hoursSpent,
                    totalLaunchCount = totalLaunchesCount
            )
        }
    }

    /**
     * Only 1, 2, 7 and 30 map to a phrase; any other count, e.g. 14, yields an empty string.
     */
    fun humanReadableRange(days: Long): String {
        return when (days) {
            1L -> "today"
            2L -> "yesterday"
            7L -> "during last 7 days"
            30L -> "during last 30 days"
            else -> ""
        }
    }
}
