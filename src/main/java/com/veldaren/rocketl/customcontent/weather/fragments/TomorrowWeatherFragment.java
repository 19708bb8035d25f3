/*
 * Shows the forecast for the next day, reading the second period of the first forecast response.
 * newInstance stores a Parcelable WeatherController in the arguments, and onCreateView reads it
 * back and binds the views. onViewCreated issues the first request. The fragment is registered
 * with the controller only while resumed, so location or temperature-unit changes re-run
 * getTomorrow. Each successful load fills the text, icon, background and precipitation animation,
 * then starts a geocoding lookup for the location label.
 */
package com.veldaren.rocketl.customcontent.weather.fragments;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannebex.aeris.communication.loaders.ForecastsTaskCallback;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.ForecastPeriod;
import com.lannebex.aeris.response.ForecastsResponse;
import com.facebook.FacebookSdk;
import com.github.evletra.weather.WeatherData;
import com.github.evletra.weather.WeatherView;
import com.zaldario.sms.R;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherController;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherStateController;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherTemperature;
import com.veldaren.rocketl.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class TomorrowWeatherFragment extends Fragment implements WeatherController.SettingsListener {

    /**
     * Parses the period's dateTimeISO string, which must carry a numeric zone offset matching the
     * Z pattern. A string this pattern cannot parse only hides the date label.
     */
    SimpleDateFormat ISO_SDK = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    /**
     * Uses the US locale, so the month is always spelled in English, for example "June 14".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd", Locale.US);

    TextView dateTv;
    TextView locationTv;
    TextView tempTv;
    TextView feelTv;
    TextView hiloTv;
    TextView iconSubTv;
    ImageView iconIv;
    TextView flavorTv;
    ImageView backgroundIv;

    WeatherController weatherController;
    WeatherView weatherView;

    public TomorrowWeatherFragment() {}

    public static TomorrowWeatherFragment newInstance(WeatherController weatherController) {
        Bundle args = new Bundle();
        // The key "wc" must match the one read in onCreateView.
        args.putParcelable("wc", weatherController);
        TomorrowWeatherFragment fragment = new TomorrowWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        weatherController = getArguments().getParcelable("wc");
        View view = inflater.inflate(R.layout.fragment_weather_tomorrow, container, false);
        dateTv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_date_tv);
        locationTv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_location_tv);
        tempTv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_temp_tv);
        feelTv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_feel_tv);
        hiloTv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_hi_lo_tv);
        iconSubTv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_iconsub_tv);
        iconIv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_icon_iv);
        flavorTv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_flavor_tv);
        backgroundIv = view.findViewById(com.veldaren.rocketl.R.id.tomorrow_weather_bg_iv);
        weatherView = view.findViewById(com.veldaren.rocketl.R.id.weather_view);
        return view;
    }

    private void setWeatherData(WeatherData weatherData) {
        weatherView.setWeatherData(weatherData);
        // Logs at debug level every time the precipitation animation is set.
        Timber.d("tomorrow rain");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTomorrow();
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.v("onResume: Adding Location Listener");
        // Between onResume and onPause, onLocationUpdate and onTemperatureUnitUpdate each trigger
        // getTomorrow.
        weatherController.addLocationListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.v("onPause: Removing Location Listener");
        weatherController.removeLocationListener(this);
    }

    private void getTomorrow() {
        Timber.v("Fetching Tomorrow Forecast");
        weatherController.getTomorrow(new ForecastsTaskCallback() {
            @Override
            public void onForecastsLoaded(List<ForecastsResponse> result) {
                // A null or empty result is logged and leaves the views as they were.
                if (result == null || result.isEmpty()) {
                    Timber.v("Tomorrow Forecast is Empty");
                    return;
                }

                // Takes period index 1 of the first response, not index 0; the whole display
                // depends on that index.
                ForecastPeriod period = result.get(0).getPeriod(1);
                try {
                    // Parses the ISO text and reformats it with sdf, for example into "Tomorrow,
                    // June 14". On ParseException the date view is hidden and the rest of the
                    // display is still filled.
                    dateTv.setText(String.format("Tomorrow, %s", sdf.format(ISO_SDK.parse(period.dateTimeISO))));
                } catch (ParseException e) {
                    e.printStackTrace();
                    dateTv.setVisibility(View.GONE);
                }

                feelTv.setText(String.format("Feels like %s%s", weatherController.isCelsius() ? period.feelslikeC : period.feelslikeF, weatherController.tempUnit()));
                // The bullet character separates the two parts. Maximum 25 and minimum 14 give
                // "Max 25" plus the unit, then the bullet, then "Min 14" plus the unit, each value
                // picked as C or F by isCelsius.
                hiloTv.setText(String.format("Max %s%s \u2022 Min %s%s", weatherController.isCelsius() ? period.maxTempC : period.maxTempF, weatherController.tempUnit(),
                        weatherController.isCelsius() ? period.minTempC : period.minTempF, weatherController.tempUnit()));
                // The main figure is the period's average temperature, not a single reading.
                tempTv.setText(String.format("%s%s", weatherController.isCelsius() ? period.avgTempC : period.avgTempF, weatherController.tempUnit()));
                // The period's icon code drives the icon, the flavor text, the background theme
                // and the precipitation animation, all through WeatherStateController.
                iconIv.setImageResource(WeatherStateController.Companion.getWeatherIcon(period.icon));
                iconSubTv.setText(period.weather);
                flavorTv.setText(WeatherStateController.Companion.getWeatherFlavorText(period.icon));
                backgroundIv.setBackground(getResources().getDrawable(WeatherStateController.Companion.getWeatherTheme(period.icon)));
                // The animation parameters are set before setWeatherData on every load.
                weatherView.setFadeOutPercent(1);
                weatherView.setAngle(20);
                weatherView.setSpeed(250);
                weatherView.setEmissionRate(15);
                setWeatherData(WeatherStateController.Companion.getPrecipitationAnimation(period.icon));

                // The location lookup starts only after the forecast has rendered, so a failed or
                // empty forecast never updates the label.
                fetchGeocodedLocation(period);
            }

            @Override
            public void onForecastsFailed(AerisError error) {
                // A null error is not logged or tracked. Otherwise its description and code go out
                // as an "aeris_error" event.
                if (error != null) {
                    Timber.v("Tomorrow Forecast Error: %s", error.description);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("error_description", error.description);
                    params.put("error_code", error.code);
                    Utils.trackEvent("aeris_error", FacebookSdk.getApplicationContext(), null, params, false);
                }
            }
        });

    }

    private void fetchGeocodedLocation(ForecastPeriod period) {
        weatherController.getAddress(new WeatherController.AddressListener() {
            @Override
            public void onAddressReady(Address address) {
                String city = address.getLocality();
                address.getAdminArea();
                // Shows the locality after a " | " separator next to the date, and makes the label
                // visible in case an earlier error hid it.
                locationTv.setText(String.format(" | %s", city));
                locationTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception exception) {
                // Any geocoding error hides the label.
                locationTv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLocationUpdate() {
        Timber.v("location updated, fetch forecast...");
        getTomorrow();
    }

    @Override
    public void onTemperatureUnitUpdate(WeatherTemperature weatherTemperature) {
        Timber.v("Temperature Units changed, fetch forecast...");
        getTomorrow();
    }
}
