/*
 * Shows the current weather observation, plus a scrolling ad feed below it. newInstance stores a
 * Parcelable WeatherController in the arguments, and onCreateView reads it back before binding the
 * views. onViewCreated then requests today's observation and sets up the feed. While the fragment
 * is resumed it is registered with the controller, so a location or temperature-unit change
 * re-runs the whole observation request. AdFeedPresenter edits the shared feed list and reports
 * each change through the notifyAdapterOf* callbacks, which forward it to the FeedAdapter.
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
import androidx.recyclerview.widget.RecyclerView;

import com.lannebex.aeris.communication.loaders.ObservationsTaskCallback;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.Observation;
import com.lannebex.aeris.response.ObservationResponse;
import com.facebook.FacebookSdk;
import com.github.evletra.weather.WeatherData;
import com.github.evletra.weather.WeatherView;
import com.zaldario.sms.R;
import com.veldaren.rocketl.ads.Placement;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherController;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherStateController;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherTemperature;
import com.veldaren.rocketl.util.Utils;
import com.veldaren.rocketl.views.EndlessRecyclerOnScrollListener;
import com.veldaren.rocketl.views.SlowerRecyclerLayoutManager;
import com.veldaren.rocketl.views.adfeed.adapters.FeedAdapter;
import com.veldaren.rocketl.views.adfeed.interfaces.FeedItem;
import com.veldaren.rocketl.views.adfeed.presenters.AdFeedPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TodayWeatherFragment extends Fragment implements
        WeatherController.SettingsListener, AdFeedPresenter.AdFeedPresenterEvent {
    /**
     * Formats the month name, day, 12-hour time and AM/PM marker with the US locale, so month
     * names do not follow the device language.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, hh:mm: aa", Locale.US);
    TextView dateTv;
    TextView locationTv;
    TextView tempTv;
    TextView feelTv;
    TextView iconSubTv;
    ImageView iconIv;
    ImageView backgroundIv;
    TextView flavorTv;

    /**
     * Set once in onCreateView, so every later refresh through getToday shows this same moment,
     * not the time of the refetch.
     */
    private Date currentDate;

    WeatherController weatherController;
    RecyclerView recyclerView;
    WeatherView weatherView;
    private FeedAdapter weatherFeedAdapter;
    public AdFeedPresenter adFeedPresenter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    /**
     * The same list instance is handed to both FeedAdapter and AdFeedPresenter when they are
     * built, so presenter edits are visible to the adapter.
     */
    private List<FeedItem> items = new ArrayList<>();

    public TodayWeatherFragment() {}

    /**
     * Keeps the controller in the arguments under "wc", so it is restored whenever the framework
     * recreates the fragment. onCreateView reads that same key.
     */
    public static TodayWeatherFragment newInstance(WeatherController weatherController) {
        Bundle args = new Bundle();
        args.putParcelable("wc", weatherController);
        TodayWeatherFragment fragment = new TodayWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance. With the bare constructor, arguments are null and this throws.
        weatherController = getArguments().getParcelable("wc");
        View view = inflater.inflate(R.layout.fragment_weather_today, container, false);
        dateTv = view.findViewById(com.veldaren.rocketl.R.id.today_weather_date_tv);
        locationTv = view.findViewById(com.veldaren.rocketl.R.id.today_weather_location_tv);
        tempTv = view.findViewById(com.veldaren.rocketl.R.id.today_weather_temp_tv);
        feelTv = view.findViewById(com.veldaren.rocketl.R.id.today_weather_feel_tv);
        iconSubTv = view.findViewById(com.veldaren.rocketl.R.id.today_weather_iconsub_tv);
        iconIv = view.findViewById(com.veldaren.rocketl.R.id.today_weather_icon_iv);
        backgroundIv = view.findViewById(com.veldaren.rocketl.R.id.today_weather_bg_iv);
        flavorTv = view.findViewById(com.veldaren.rocketl.R.id.today_weather_flavor_tv);
        recyclerView = view.findViewById(com.veldaren.rocketl.R.id.today_weather_rv);
        currentDate = Calendar.getInstance().getTime();
        weatherView = view.findViewById(com.veldaren.rocketl.R.id.weather_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The weather request and the feed setup do not depend on each other; only the observation
        // callback touches the weather views.
        getToday();
        initRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a paused fragment gets no
        // onLocationUpdate or onTemperatureUnitUpdate and does not refetch.
        weatherController.addLocationListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        weatherController.removeLocationListener(this);
    }

    private void getToday() {
        weatherController.getToday(new ObservationsTaskCallback() {
            @Override
            public void onObservationsLoaded(List<ObservationResponse> result) {
               // A null or empty result returns early and leaves the views showing whatever they
               // held before.
               if (result == null || result.isEmpty()) return;
               // Only the first response is read; any further responses are ignored.
               Observation observation = result.get(0).getObservation();
               dateTv.setText(sdf.format(currentDate));
               // isCelsius picks the C or F field and tempUnit supplies the suffix. For example,
               // feelslikeC of 21 gives "Feels like 21" followed by the unit text.
               feelTv.setText(new StringBuilder().append("Feels like ").append(weatherController.isCelsius() ? observation.feelslikeC : observation.feelslikeF).append(weatherController.tempUnit()).toString());
                tempTv.setText(new StringBuilder().append(weatherController.isCelsius() ? observation.tempC : observation.tempF).append(weatherController.tempUnit()).toString());
                // The observation's icon code alone drives the icon, the flavor text, the
                // background theme and the precipitation animation.
                iconIv.setImageResource(WeatherStateController.Companion.getWeatherIcon(observation.icon));
                iconSubTv.setText(observation.weatherShort);
                flavorTv.setText(WeatherStateController.Companion.getWeatherFlavorText(observation.icon));
                backgroundIv.setBackground(getResources().getDrawable(WeatherStateController.Companion.getWeatherTheme(observation.icon)));
                // Runs after every successful load, so the location label is refreshed whenever
                // the weather is.
                fetchGeocodedLocation(observation);
                // The particle settings are applied before setWeatherData, on every load.
                weatherView.setFadeOutPercent(1);
                weatherView.setAngle(20);
                weatherView.setSpeed(250);
                weatherView.setEmissionRate(15);
                setWeatherData(WeatherStateController.Companion.getPrecipitationAnimation(observation.icon));
            }

            @Override
            public void onObservationsFailed(AerisError error) {
                // A null error is dropped silently. Otherwise its description and code are sent as
                // an "aeris_error" event, using the application context from FacebookSdk.
                if (error != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("error_description", error.description);
                    params.put("error_code", error.code);
                    Utils.trackEvent("aeris_error", FacebookSdk.getApplicationContext(), null, params, false);
                }

            }
        });
    }

    /**
     * Called from onViewCreated after the weather request has been issued. The scroll listener
     * shares the layout manager so it can read the scroll position and call onLoadMore with a page
     * number, which is ignored here.
     */
    void initRecyclerView() {
        final SlowerRecyclerLayoutManager linearLayoutManager = new SlowerRecyclerLayoutManager(getActivity());

        // Scroll listener for adLoading
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // adFeedPresenter is only assigned at the end of initRecyclerView, but this
                // callback fires only on later scrolls, after that assignment.
                adFeedPresenter.onLoadMore();
            }
        };

        // Initialize RecyclerView and Adapter
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        // A pool size of 0 for view types 3 and 1 means views of those types are never reused and
        // are created fresh for each position.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
        weatherFeedAdapter = new FeedAdapter(getActivity(), items, Placement.WEATHER_TAB, null);
        recyclerView.setAdapter(weatherFeedAdapter);

        // The presenter gets the same list the adapter holds and this fragment as its event sink,
        // and it reports every change back through the four notifyAdapterOf* methods.
        adFeedPresenter = new AdFeedPresenter(Placement.WEATHER_TAB, items, this);

    }

    private void fetchGeocodedLocation(Observation observation) {
        weatherController.getAddress(new WeatherController.AddressListener() {
            @Override
            public void onAddressReady(Address address) {
                String city = address.getLocality();
                address.getAdminArea();
                // Prefixes the locality with " | " so it sits after the date, for example " |
                // Springfield".
                locationTv.setText(String.format(" | %s", city));
                locationTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception exception) {
                // Any geocoding error hides the label entirely instead of showing stale or empty
                // text.
                locationTv.setVisibility(View.GONE);
            }
        });
    }

    private void setWeatherData(WeatherData weatherData) {
        weatherView.setWeatherData(weatherData);
    }

    @Override
    public void onLocationUpdate() {
        getToday();
    }

    @Override
    public void onTemperatureUnitUpdate(WeatherTemperature weatherTemperature) {
        getToday();
    }

    @Override
    public void notifyAdapterOfChange(int pos, List<FeedItem> updatedFeedItems) {
        // Each notify method stores the presenter's list, then sends the adapter the matching
        // RecyclerView notification at the positions the presenter gives.
        items = updatedFeedItems;
        weatherFeedAdapter.notifyItemChanged(pos);
    }

    @Override
    public void notifyAdapterOfNewItem(int insertedAtPos, List<FeedItem> updatedFeedItems) {
        items = updatedFeedItems;
        weatherFeedAdapter.notifyItemInserted(insertedAtPos);
    }

    @Override
    public void notifyAdapterOfRangeInserted(int insertedAtPosStart, int itemCount, List<FeedItem> updatedFeedItems) {
        items = updatedFeedItems;
        weatherFeedAdapter.notifyItemRangeInserted(insertedAtPosStart, itemCount);
    }

    @Override
    public void notifyAdapterOfRemovedItem(int pos, List<FeedItem> updatedFeedItems) {
        items = updatedFeedItems;
        weatherFeedAdapter.notifyItemRemoved(pos);
    }
}
