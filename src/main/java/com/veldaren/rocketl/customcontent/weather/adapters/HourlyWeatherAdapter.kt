/*
 * Binds hourly forecast items to inflated rows that show a 12-hour time, an icon resource and the
 * temperature with its unit. Each item's selected flag drives the row container's activated state,
 * and selectedPosition remembers the last chosen row so a tap elsewhere can clear it. A tap on a
 * different row sets that row's flag, clears the previous row's flag and refreshes both rows. It
 * then reports the tapped temperature and position to onHourlyItemEvent, which must be assigned
 * before such a tap.
 */
package com.veldaren.rocketl.customcontent.weather.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.customcontent.weather.cards.HourlyWeatherItem

import java.text.SimpleDateFormat
import java.util.Locale

class HourlyWeatherAdapter : RecyclerView.Adapter<HourlyWeatherAdapter.HourlyWeatherViewHolder>() {
    /**
     * Parses item.time, which must carry a numeric zone offset such as +0000; the hour formatter
     * then renders the parsed instant as text like 2:00 PM in the device locale.
     */
    private val ISO_SDK = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    private val hour = SimpleDateFormat("h:mm a", Locale.getDefault())
    var hourlyForecasts: List<HourlyWeatherItem> = ArrayList()
    var onHourlyItemEvent: OnHourlyItemEvent? = null
    /**
     * Starts at 0, so tapping row 0 does nothing until another row has been chosen.
     */
    private var selectedPosition= 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyWeatherViewHolder {
        val view = LayoutInflater.from(LauncherApp.application).inflate(R.layout.item_material_weather_hourly, parent, false)
        return HourlyWeatherViewHolder(view)
    }

    override fun getItemCount(): Int {
        return hourlyForecasts.size
    }

    override fun onBindViewHolder(holder: HourlyWeatherViewHolder, position: Int) {
        val item = hourlyForecasts[position]
        holder.timeTv.text = hour.format(ISO_SDK.parse(item.time))
        holder.iconIv.setImageResource(item.icon)
        // A temperature of 21 with the unit °C gives the label 21°C.
        val temp = item.temperature.toString() + item.tempUnit
        holder.tempTv.text = temp
        holder.container.isActivated = item.selected
        // Moves the selection to the tapped hour and reports it to the listener
        holder.container.setOnClickListener {
            // Taps on the row already at selectedPosition are ignored.
            if (selectedPosition != holder.adapterPosition) {
                item.selected = true
                holder.container.isActivated = item.selected
                notifyItemChanged(holder.adapterPosition)

                hourlyForecasts[selectedPosition].selected = false
                notifyItemChanged(selectedPosition)

                selectedPosition = holder.adapterPosition
                onHourlyItemEvent!!.onHourlyItemClicked(item.temperature, holder.adapterPosition)
            }
        }
    }

    interface OnHourlyItemEvent {
        fun onHourlyItemClicked(temperature: Int, position: Int)
    }

    class HourlyWeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ConstraintLayout = itemView.findViewById(com.veldaren.rocketl.R.id.hourly_forecast_item_container)
        val timeTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.hourly_forecast_time_tv)
        val iconIv: ImageView = itemView.findViewById(com.veldaren.rocketl.R.id.hourly_forecast_icon_iv)
        val tempTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.hourly_forecast_temp_tv)
    }
}
