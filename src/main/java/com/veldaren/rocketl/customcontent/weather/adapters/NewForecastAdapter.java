/*
 * Binds a list of forecast periods into compact RecyclerView rows, with the data and the unit
 * choice pushed in through public fields instead of being read from a controller. Callers assign
 * forecasts and isCelsius and then notify the adapter; getItemCount and onBindViewHolder read
 * forecasts directly each time. Each row shows a low and a high temperature, the condition text,
 * an icon, and a short weekday with a month/day label. The first row is labelled Today instead.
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
import com.veldaren.rocketl.customcontent.weather.managers.WeatherStateController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewForecastAdapter extends RecyclerView.Adapter<NewForecastAdapter.NewForecastViewHolder> {

    /**
     * Parses each period's dateTimeISO. Text that doesn't match this pattern raises the
     * ParseException caught in onBindViewHolder.
     */
    SimpleDateFormat ISO_SDK = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    /**
     * Short weekday name and numeric month/day in the default locale, for rows after the first.
     */
    SimpleDateFormat weekDay = new SimpleDateFormat("EEE", Locale.getDefault());
    SimpleDateFormat date = new SimpleDateFormat("MM/dd", Locale.getDefault());


    /**
     * Defaults to Fahrenheit values until a caller sets it, and is read on every bind.
     */
    public boolean isCelsius = false;
    public String tempUnit = "";
    /**
     * Starts empty, so the list shows no rows until a caller supplies periods and notifies the
     * adapter.
     */
    public List<ForecastPeriod> forecasts = new ArrayList<>();

    @Override
    public NewForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(LauncherApp.application);
        View view = inflater.inflate(R.layout.item_material_weather_forecast, parent, false);
        return new NewForecastViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    @Override
    public void onBindViewHolder(NewForecastViewHolder holder, int position) {
        ForecastPeriod period = forecasts.get(position);

        // hiTv gets a trailing slash so the two views read as high/low. For example, maxTempF 75
        // and minTempF 60 give "75°/ " and "60°".
        holder.loTv.setText((isCelsius ? period.minTempC : period.minTempF) + "°");
        holder.hiTv.setText((isCelsius ? period.maxTempC : period.maxTempF) + "°/ ");
        holder.statusTv.setText(period.weather);
        holder.iconIv.setImageResource(WeatherStateController.Companion.getWeatherIcon(period.icon));

        try {
            // Row 0 shows Today with an empty date, and it is the only row that sets the divider's
            // layer type. Other rows leave the divider as the recycled holder had it.
            if (position == 0) {
                holder.weekdayTv.setText("Today");
                holder.dateTv.setText("");

                holder.divView.setLayerType(View.LAYER_TYPE_NONE, null);
            } else {
                holder.weekdayTv.setText(weekDay.format(ISO_SDK.parse(period.dateTimeISO)));
                holder.dateTv.setText(date.format(ISO_SDK.parse(period.dateTimeISO)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public class NewForecastViewHolder extends RecyclerView.ViewHolder {
        TextView weekdayTv, dateTv, loTv, hiTv, statusTv;
        /**
         * divView is found by div_view and touched only through its layer type in row 0.
         */
        ImageView iconIv, divView;

        public NewForecastViewHolder(View itemView) {
            super(itemView);
            weekdayTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.new_forecast_weekday_tv);
            dateTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.new_forecast_date_tv);
            iconIv = (ImageView) itemView.findViewById(com.veldaren.rocketl.R.id.new_forecast_icon_iv);
            loTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.new_forecast_lo_tv);
            hiTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.new_forecast_hi_tv);
            statusTv = (TextView) itemView.findViewById(com.veldaren.rocketl.R.id.new_forecast_status_tv);

            divView = (ImageView) itemView.findViewById(com.veldaren.rocketl.R.id.div_view);
        }
    }
}
