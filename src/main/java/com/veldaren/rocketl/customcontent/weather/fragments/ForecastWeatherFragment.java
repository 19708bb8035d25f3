/*
 * Shows the multi-day forecast list for the WeatherController passed in through the fragment's
 * arguments. onCreateView unparcels the controller, gives a vertical RecyclerView a
 * ForecastAdapter that reads the controller's forecast list, and requests the forecast. A
 * successful load only notifies the adapter, because the adapter reads its rows from the
 * controller. While resumed the fragment is registered as a settings listener, and a location
 * change or a temperature-unit change each trigger a new request.
 */
package com.veldaren.rocketl.customcontent.weather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannebex.aeris.communication.loaders.ForecastsTaskCallback;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.response.ForecastsResponse;
import com.zaldario.sms.R;
import com.veldaren.rocketl.customcontent.weather.adapters.ForecastAdapter;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherController;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherTemperature;

import java.util.List;

public class ForecastWeatherFragment extends Fragment implements WeatherController.SettingsListener {

    WeatherController weatherController;

    RecyclerView recyclerView;
    private ForecastAdapter forecastAdapter;

    public static ForecastWeatherFragment newInstance(WeatherController weatherController) {
        Bundle args = new Bundle();
        // The controller travels as a Parcelable under "wc", the key onCreateView reads back.
        args.putParcelable("wc", weatherController);
        ForecastWeatherFragment fragment = new ForecastWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is only non-null when the fragment was built through newInstance.
        weatherController = getArguments().getParcelable("wc");
        View view = inflater.inflate(R.layout.fragment_weather_forecast, container, false);
        recyclerView = (RecyclerView) view.findViewById(com.veldaren.rocketl.R.id.forecast_rv);
        // A default LinearLayoutManager lays out the forecast rows as a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        forecastAdapter = new ForecastAdapter(weatherController);
        recyclerView.setAdapter(forecastAdapter);
        // The request is repeated each time the view is recreated, so returning to this page
        // refetches.
        getForecast();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is registered only between onResume and onPause. Changes made while it is
        // paused aren't delivered and are picked up only by the next onCreateView fetch.
        weatherController.addLocationListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        weatherController.removeLocationListener(this);
    }

    private void getForecast() {
        weatherController.get10DayForecast(new ForecastsTaskCallback() {
            @Override
            public void onForecastsLoaded(List<ForecastsResponse> list) {
                // The loaded list is not used here, because the adapter reads periods from the
                // controller.
                forecastAdapter.notifyDataSetChanged();
            }

            @Override
            public void onForecastsFailed(AerisError aerisError) {

            }
        });
    }

    @Override
    public void onLocationUpdate() {
        // Both settings callbacks refetch. The unit change also needs a rebind, which happens when
        // the load notifies the adapter.
        getForecast();
    }

    @Override
    public void onTemperatureUnitUpdate(WeatherTemperature temperature) {
        getForecast();
    }
}
