/*
 * Binds the daily forecast periods held in the WeatherController's forecastPeriodList into
 * RecyclerView rows, one row per list entry. onCreateViewHolder inflates the row layout, and the
 * view holder looks up its child views once. onBindViewHolder then reads the period at the given
 * position, asks the controller whether to show Celsius or Fahrenheit values, and formats the
 * period's ISO timestamp into weekday, day and month labels. The list is read from the controller
 * on every count and every bind, so whoever replaces or refills that list must notify this
 * adapter.
 */
package com.veldaren.rocketl.customcontent.weather.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannebex.aeris.model.ForecastPeriod;
import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherController;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherStateController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastViewHolder> {

    WeatherController weatherController;
    /**
     * Parses each period's dateTimeISO, with Z expecting a numeric zone offset; a string that
     * doesn't match throws the ParseException handled in onBindViewHolder.
     */
    SimpleDateFormat ISO_SDK = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
    /**
     * The three formatters below turn the parsed Date into the row labels in the default locale: a
     * two-digit day of month, the full weekday name, and an abbreviated month name.
     */
    SimpleDateFormat day = new SimpleDateFormat("dd", Locale.getDefault());
    SimpleDateFormat weekDay = new SimpleDateFormat("EEEE", Locale.getDefault());
    SimpleDateFormat date = new SimpleDateFormat("MMM", Locale.getDefault());
    Calendar calendar = Calendar.getInstance();

    public ForecastAdapter(WeatherController weatherController) {
        this.weatherController = weatherController;

    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the application context, so it takes the application's theme
        // rather than the parent's. Passing parent with attachToRoot false lets the layout params
        // resolve against the RecyclerView, which attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(LauncherApp.application);
        View view = inflater.inflate(R.layout.layout_item_forecast, parent, false);
        return new ForecastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        // position is always below getItemCount, which is the same list's size, so this index
        // stays in range as long as the list isn't changed without notifying the adapter.
        ForecastPeriod period = weatherController.forecastPeriodList.get(position);

        holder.weatherTv.setText(period.weather);
        // The temperature value is joined with the controller's unit text. For example, a unit of
        // "°C" and a maxTempC of 21 show as "21°C".
        holder.hiTv.setText((weatherController.isCelsius() ? period.maxTempC : period.maxTempF) + weatherController.tempUnit());
        holder.loTv.setText((weatherController.isCelsius() ? period.minTempC : period.minTempF) + weatherController.tempUnit());
        holder.iconIv.setImageResource(WeatherStateController.Companion.getWeatherIcon(period.icon));

        try {
            // The first row is labelled Today instead of a weekday name, but its day and month
            // still come from the timestamp.
            if (position == 0) {
                holder.weekdayTv.setText("Today");
            } else {
                holder.weekdayTv.setText(weekDay.format(ISO_SDK.parse(period.dateTimeISO)));
            }
            // The same timestamp is parsed again for each label that needs it.
            holder.dayTv.setText(day.format(ISO_SDK.parse(period.dateTimeISO)));
            holder.dateTv.setText(date.format(ISO_SDK.parse(period.dateTimeISO)));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.dateTv.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the controller's list, so an empty list gives an empty
        // RecyclerView.
        return weatherController.forecastPeriodList.size();
    }

    /**
     * Holds one row's views so that binding doesn't repeat findViewById; the ids come from the
     * launcher's R class.
     */
    public class ForecastViewHolder extends RecyclerView.ViewHolder {

        ImageView iconIv;
        TextView dateTv, weekdayTv;
        TextView dayTv;
        TextView weatherTv, hiTv, loTv;

        public ForecastViewHolder(View itemView) {
            super(itemView);
            iconIv = (ImageView) itemView.findViewById(com.veldaren.rocketl.R.id.forecast_icon_iv);
            dateTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.forecast_date_tv);
            dayTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.forecast_day_tv);
            weekdayTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.forecast_weekday_tv);
            weatherTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.forecast_weather_tv);
            hiTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.forecast_hi_tv);
            loTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.forecast_lo_tv);
        }
    }

}
