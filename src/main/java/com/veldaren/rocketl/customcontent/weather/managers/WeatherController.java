/*
 * Keeps the weather panel's chosen location, temperature unit and settings list, and fetches
 * current observations, hourly, tomorrow and ten-day forecasts for that location from the weather
 * API, caching each kind of result for ten minutes. init must run first: it builds the geocoder,
 * reads the saved unit and starts an async load of saved places from Realm, which fills
 * weatherSettings and then calls PlacesListener.onPlacesReady. getLocation prefers the selected
 * place over the device location, and each fetch method keys its own cache on that coordinate.
 * Setters persist choices to default shared preferences and notify registered SettingsListeners;
 * only the device location is written to a parcel.
 */
package com.veldaren.rocketl.customcontent.weather.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.lannebex.aeris.communication.Filter;
import com.lannebex.aeris.communication.fields.ForecastsFields;
import com.lannebex.aeris.communication.fields.ObservationFields;
import com.lannebex.aeris.communication.loaders.ForecastsTask;
import com.lannebex.aeris.communication.loaders.ForecastsTaskCallback;
import com.lannebex.aeris.communication.loaders.ObservationsTask;
import com.lannebex.aeris.communication.loaders.ObservationsTaskCallback;
import com.lannebex.aeris.communication.parameter.ParameterBuilder;
import com.lannebex.aeris.communication.parameter.PlaceParameter;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.ForecastPeriod;
import com.lannebex.aeris.response.ForecastsResponse;
import com.lannebex.aeris.response.ObservationResponse;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.base.RxRightSwipeContentView;
import com.veldaren.rocketl.customcontent.weather.settings.AddWeather;
import com.veldaren.rocketl.customcontent.weather.settings.CurrentLocationWeather;
import com.veldaren.rocketl.customcontent.weather.settings.SettingHeader;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherPlace;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherSetting;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherTemperature;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WeatherController implements Parcelable {

	public static final String TAG = "WeatherController";
	/**
	 * Ten minutes, i.e. 600000 ms, the lifetime of every fetch cache checked by isCacheExpired.
	 */
	private static final long EXPIRATION_TIME_MILLIS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);

	/**
	 * A controller rebuilt from a parcel carries only the device location; it has no
	 * PlacesListener, no listeners and empty lists until set up again.
	 */
	public static final Creator<WeatherController> CREATOR = new Creator<WeatherController>() {
		@Override
		public WeatherController createFromParcel(Parcel in) {
			return new WeatherController(in);
		}

		@Override
		public WeatherController[] newArray(int size) {
			return new WeatherController[size];
		}
	};

	private Location currentLocation = null;
	/**
	 * The place picked in settings; when non-null it overrides currentLocation in getLocation.
	 */
	public WeatherPlace weatherPlace = null;
	private PlacesListener placesListener;
	public WeatherTemperature weatherTemperature;

	/**
	 * Refilled by get10DayForecast's success callback, cleared first so old periods never mix with
	 * new ones.
	 */
	public List<ForecastPeriod> forecastPeriodList = new ArrayList<>();
	/**
	 * Refilled by get24HourlyForecast's success callback in the same clear-then-add way.
	 */
	public List<ForecastPeriod> hourlyForecastPeriodList = new ArrayList<>();
	/**
	 * Order built in loadLocations: unit header, Fahrenheit, Celsius, location header,
	 * current-location entry, saved places, and AddWeather last; addPlaceSetting relies on
	 * AddWeather being the final element.
	 */
	public List<WeatherSetting> weatherSettings = new ArrayList<>();

	private Geocoder geoCoder = null;
	/**
	 * Last geocoded address for getLocation's coordinate; reset to null whenever the location or
	 * place changes so getAddress looks it up again.
	 */
	private Address address = null;

	/**
	 * Each group of three fields is one fetch's cache: the coordinate asked for, when the response
	 * arrived, and the responses; a cache hit needs all three to match and be fresh.
	 */
	private LatLng mTodayLastLocation = null;
	private Long mTodayLastRequest = null;
	private List<ObservationResponse> mTodayCaching = null;

	private LatLng mHourlyLastLocation = null;
	private Long mHourlyLastRequest = null;
	private List<ForecastsResponse> mHourlyCaching = null;

	private LatLng mTomorrowLastLocation = null;
	private Long mTomorrowLastRequest = null;
	private List<ForecastsResponse> mTomorrowCaching = null;

	private LatLng mForecastLastLocation = null;
	private Long mForecastLastRequest = null;
	private List<ForecastsResponse> mForecastCaching = null;

	private List<SettingsListener> listeners = new ArrayList<>();

	/**
	 * Set only when loadLocations has to create the New York fallback place.
	 */
	public WeatherPlace defaultPlace = null;

	protected WeatherController(Parcel in) {
		currentLocation = in.readParcelable(Location.class.getClassLoader());
	}

	public WeatherController(PlacesListener placesListener, Location location) {
		this.placesListener = placesListener;
		currentLocation = location;
	}

	/**
	 * Must be called before the fetch methods are useful, since weatherPlace and weatherSettings
	 * are filled by the load started here.
	 */
	public void init(RxRightSwipeContentView rightSwipeView) {
		initGeocoder(rightSwipeView.getContext());

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LauncherApp.application);
		// A missing preference reads as Fahrenheit; any value other than the two known strings
		// leaves weatherTemperature untouched, and isCelsius then treats a null unit as
		// Fahrenheit.
		String unit = pref.getString("pref_temp_unit", "Fahrenheit");
		if ("Celsius".equals(unit)) {
			weatherTemperature = new WeatherTemperature("Celsius", R.drawable.ic_temperature_celsius);
		} else if ("Fahrenheit".equals(unit)) {
			weatherTemperature = new WeatherTemperature("Fahrenheit", R.drawable.ic_temperature_fahrenheit);
		}

		// The view keeps the subscription so it can dispose the Realm load if it goes away first.
		rightSwipeView.addDisposable(loadLocations());
	}

	private void initGeocoder(Context c) {
		geoCoder = new Geocoder(c, Locale.getDefault());
	}

	public boolean isCelsius() {
		return "Celsius".equals(weatherTemperature != null ? weatherTemperature.unit : "Fahrenheit");
	}

	public String tempUnit() {
		return isCelsius() ? "°C" : "°F";
	}

	private Disposable loadLocations() {
		// Reads saved places on the io scheduler and delivers them on the main thread;
		// copyFromRealm detaches the objects so they stay usable after the Realm is closed and
		// across threads.
		return
				Observable.fromCallable(new Callable<List<WeatherSetting>>() {
					@Override
					public List<WeatherSetting> call() throws Exception {
						List<WeatherSetting> foundLocations = new ArrayList<>();

						// The Realm is opened and closed inside the same callable, so it is
						// confined to the io thread that runs it.
						Realm realm = Realm.getDefaultInstance();
						List<WeatherPlace> locations = realm.copyFromRealm(realm.where(WeatherPlace.class).findAll());
						foundLocations.addAll(locations);
						realm.close();

						return foundLocations;
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100)
						.subscribe(new Consumer<List<WeatherSetting>>() {
							@Override
							public void accept(List<WeatherSetting> locations) throws Exception {
								SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LauncherApp.application);
								String placeId = pref.getString("pref_place_id", null);

								// Nothing selected, no device location and no saved places: store a fallback place
								if (placeId == null && currentLocation == null && locations.isEmpty()) {
									WeatherPlace location = new WeatherPlace();
									location.realmSet$id("defaultPlaceholderPlace");
									location.realmSet$latitude(40.73061);
									location.realmSet$longitude(-73.935242);
									location.realmSet$name("New York, NY");
									defaultPlace = location;

									// This write runs on the main thread, since it is inside the
									// subscriber after observeOn.
									Realm realm = Realm.getDefaultInstance();
									realm.beginTransaction();
									realm.copyToRealm(location);
									realm.commitTransaction();
									realm.close();

									// The fallback is added to the same list that becomes the
									// settings list, so the user sees it as a saved place.
									locations.add(location);
								}

								// The saved id is matched against the loaded places; if none
								// matches, weatherPlace keeps its previous value.
								if (placeId != null) {
									for (int i = 0; i < locations.size(); i++) {
										WeatherPlace location = (WeatherPlace) locations.get(i);
										if (placeId.equals(location.realmGet$id())) {
											weatherPlace = location;
											break;
										}
									}
								}

								// Rebuilt from scratch on each load so repeated calls never
								// duplicate entries.
								weatherSettings.clear();
								weatherSettings.add(new SettingHeader("Temperature Unit"));
								weatherSettings.add(new WeatherTemperature("Fahrenheit", R.drawable.ic_temperature_fahrenheit));
								weatherSettings.add(new WeatherTemperature("Celsius", R.drawable.ic_temperature_celsius));
								weatherSettings.add(new SettingHeader("Location"));
								weatherSettings.add(new CurrentLocationWeather());
								weatherSettings.addAll(locations);
								weatherSettings.add(new AddWeather());
								placesListener.onPlacesReady();
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
							}
						});
	}


	public void getToday(final ObservationsTaskCallback cb) {
		final LatLng latLng = getLocation();

		// With neither a selected place nor a device location there is nothing to ask for, so the
		// callback fails at once with a null error.
		if (latLng == null) {
			if (cb != null)
				cb.onObservationsFailed(null);
			return;
		}

		// The cache is served only to a non-null callback; with a null callback a network request
		// is still made, which just refreshes the cache.
		if (latLng.equals(mTodayLastLocation) && !isCacheExpired(mTodayLastRequest) && mTodayCaching != null
				&& cb != null) {
			cb.onObservationsLoaded(mTodayCaching);
			return;
		}

		PlaceParameter place = new PlaceParameter(latLng.latitude, latLng.longitude);
		ParameterBuilder parameters = new ParameterBuilder().withFilter(Filter.DAY_ONE.getCode()).withFields(
				ObservationFields.FEELS_LIKE_C, ObservationFields.FEELS_LIKE_F,
				ObservationFields.TEMP_C, ObservationFields.TEMP_F,
				ObservationFields.WEATHER, ObservationFields.WEATHER_SHORT, ObservationFields.ICON,
				ObservationFields.HUMIDITY, ObservationFields.SUNRISE_ISO, ObservationFields.SUNSET_ISO,
				ObservationFields.PRESSURE_MB);

		ObservationsTask task = new ObservationsTask(LauncherApp.application, new ObservationsTaskCallback() {
			@Override
			public void onObservationsLoaded(List<ObservationResponse> responses) {
				// The cache is keyed on the coordinate captured when the call started, not on
				// getLocation at response time, so a location change in between produces a miss on
				// the next call.
				mTodayLastLocation = latLng;
				mTodayLastRequest = System.currentTimeMillis();
				mTodayCaching = responses;

				if (cb != null) cb.onObservationsLoaded(responses);
			}

			@Override
			public void onObservationsFailed(AerisError error) {
				if (cb != null) cb.onObservationsFailed(error);
			}
		});
		task.requestClosest(place, parameters.build());
	}

	/**
	 * A null timestamp means never fetched. Example: a response stored at 1,000,000 ms expires at
	 * 1,600,000 ms; at exactly that instant the comparison is true and the cache counts as
	 * expired.
	 */
	boolean isCacheExpired(Long lastRequest) {
		return lastRequest == null || lastRequest + EXPIRATION_TIME_MILLIS <= System.currentTimeMillis();
	}

	/**
	 * A new LatLng is built on each call; the caches compare by value with equals, so two calls
	 * for the same place still hit.
	 */
	public LatLng getLocation() {
		if (weatherPlace != null)
			return new LatLng(weatherPlace.realmGet$latitude(), weatherPlace.realmGet$longitude());
		else if (currentLocation != null)
			return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		else return null;
	}

	public void get24HourlyForecast(final ForecastsTaskCallback cb) {
		final LatLng latLng = getLocation();

		if (latLng == null) {
			// Unlike getToday, the failure here carries an empty AerisError rather than null.
			if (cb != null) cb.onForecastsFailed(new AerisError());
			return;
		}

		if (latLng.equals(mHourlyLastLocation) && !isCacheExpired(mHourlyLastRequest) && mHourlyCaching != null
				&& cb != null) {
			cb.onForecastsLoaded(mHourlyCaching);
			return;
		}

		PlaceParameter place = new PlaceParameter(latLng.latitude, latLng.longitude);
		// Asks for 24 one-hour periods with temperatures, icon, time, wind speed and pressure.
		ParameterBuilder parameters =
				new ParameterBuilder().withFilter("1hr").withLimit(24).withFields(
						ForecastsFields.TEMP_C, ForecastsFields.TEMP_F, ForecastsFields.ICON, ForecastsFields.DATETIME_ISO,
						ForecastsFields.WIND_SPEED_MPH, ForecastsFields.PRESSURE_MB);
		ForecastsTask task = new ForecastsTask(LauncherApp.application, new ForecastsTaskCallback() {
			@Override
			public void onForecastsLoaded(List<ForecastsResponse> responses) {
				hourlyForecastPeriodList.clear();
				// Only the first response's periods are copied; a null or empty response leaves
				// hourlyForecastPeriodList empty but is still cached.
				if (responses != null && responses.size() != 0) {
					List<ForecastPeriod> forecastPeriodList = responses.get(0).getPeriods();
					hourlyForecastPeriodList.addAll(forecastPeriodList);
				}

				mHourlyLastLocation = latLng;
				mHourlyLastRequest = System.currentTimeMillis();
				mHourlyCaching = responses;
				Timber.v("Hourly forecast fetched successfully");
				if (cb != null) cb.onForecastsLoaded(responses);
				else Timber.v("Hourly callback is null");
			}

			@Override
			public void onForecastsFailed(AerisError error) {
				Timber.v("Hourly aeris error: %s", error.description);
				if (cb != null) cb.onForecastsFailed(error);
				else Timber.v("Hourly callback is null");

			}
		});
		task.requestClosest(place, parameters.build());
	}

	/**
	 * Requests two daily periods, so the caller receives today and the following day and picks
	 * tomorrow from them.
	 */
	public void getTomorrow(final ForecastsTaskCallback cb) {
		final LatLng latLng = getLocation();

		if (latLng == null) {
			Timber.v("Tomorrow, latlng is null");
			if (cb != null) {
				Timber.v("Tomorrow, callback is null");
				cb.onForecastsFailed(new AerisError());
			}
			return;
		}

		if (latLng.equals(mTomorrowLastLocation) && !isCacheExpired(mTomorrowLastRequest) && mTomorrowCaching != null
				&& cb != null) {
			Timber.v("Tomorrow, callback is null");
			cb.onForecastsLoaded(mTomorrowCaching);
			return;
		}

		PlaceParameter place = new PlaceParameter(latLng.latitude, latLng.longitude);
		ParameterBuilder parameters =
				new ParameterBuilder().withFilter("day").withLimit(2).withFields(
						ForecastsFields.FEELS_LIKE_C, ForecastsFields.FEELS_LIKE_F,
						ForecastsFields.AVG_TEMP_C, ForecastsFields.AVG_TEMP_F, ForecastsFields.WEATHER, ForecastsFields.ICON,
						ForecastsFields.DATETIME_ISO, ForecastsFields.MAX_TEMP_C, ForecastsFields.MAX_TEMP_F,
						ForecastsFields.MIN_TEMP_C, ForecastsFields.MIN_TEMP_F);
		ForecastsTask task = new ForecastsTask(LauncherApp.application, new ForecastsTaskCallback() {
			@Override
			public void onForecastsLoaded(List<ForecastsResponse> responses) {
				mTomorrowLastLocation = latLng;
				mTomorrowLastRequest = System.currentTimeMillis();
				mTomorrowCaching = responses;
				Timber.v("Tomorrow, Forecast fetched successfully");
				if (cb != null) cb.onForecastsLoaded(responses);
				else Timber.v("Tomorrow, callback is null");
			}

			@Override
			public void onForecastsFailed(AerisError error) {
				Timber.v("Tomorrow, aeris error: %s", error.description);
				if (cb != null) cb.onForecastsFailed(error);
				else Timber.v("Tomorrow, callback is null");

			}
		});
		task.requestClosest(place, parameters.build());
	}

	/**
	 * Same flow as getTomorrow with a limit of ten days; additionally mirrors the first response's
	 * periods into forecastPeriodList.
	 */
	public void get10DayForecast(final ForecastsTaskCallback cb) {
		final LatLng latLng = getLocation();

		if (latLng == null) {
			if (cb != null) cb.onForecastsFailed(new AerisError());
			return;
		}

		if (latLng.equals(mForecastLastLocation) && !isCacheExpired(mForecastLastRequest) && mForecastCaching != null
				&& cb != null) {
			cb.onForecastsLoaded(mForecastCaching);
			return;
		}

		PlaceParameter place = new PlaceParameter(latLng.latitude, latLng.longitude);
		ParameterBuilder parameters =
				new ParameterBuilder().withFilter("day").withLimit(10).withFields(
						ForecastsFields.FEELS_LIKE_C, ForecastsFields.FEELS_LIKE_F,
						ForecastsFields.AVG_TEMP_C, ForecastsFields.AVG_TEMP_F, ForecastsFields.WEATHER, ForecastsFields.ICON,
						ForecastsFields.DATETIME_ISO, ForecastsFields.MAX_TEMP_C, ForecastsFields.MAX_TEMP_F,
						ForecastsFields.MIN_TEMP_C, ForecastsFields.MIN_TEMP_F);
		ForecastsTask task = new ForecastsTask(LauncherApp.application, new ForecastsTaskCallback() {
			@Override
			public void onForecastsLoaded(List<ForecastsResponse> responses) {
				forecastPeriodList.clear();
				if (responses != null && responses.size() != 0) {
					List<ForecastPeriod> forecastPeriodList = responses.get(0).getPeriods();
					// The local list shadows the field, so the field must be named through
					// WeatherController.this.
					WeatherController.this.forecastPeriodList.addAll(forecastPeriodList);
				}

				mForecastLastLocation = latLng;
				mForecastLastRequest = System.currentTimeMillis();
				mForecastCaching = responses;
				if (cb != null) cb.onForecastsLoaded(responses);
			}

			@Override
			public void onForecastsFailed(AerisError error) {
				if (cb != null) cb.onForecastsFailed(error);
			}
		});
		task.requestClosest(place, parameters.build());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the device location is written, matching the parcel constructor, which reads just
		// that one value.
		dest.writeParcelable(currentLocation, flags);
	}

	public void addLocationListener(SettingsListener lis) {
		// A listener already present is not added again.
		if (listeners.indexOf(lis) < 0)
			listeners.add(lis);
	}

	public void removeLocationListener(SettingsListener lis) {
		listeners.remove(lis);
	}

	/**
	 * Clears the cached address; fetch caches need no reset because they are keyed on the
	 * coordinate and miss on a new one.
	 */
	public void updateLocation(Location location) {
		currentLocation = location;
		address = null;
		// Iterating from the end lets a listener remove itself during its callback without making
		// the loop skip the next one.
		for (int i = listeners.size() - 1; i >= 0; i--)
			listeners.get(i).onLocationUpdate();
	}

	/**
	 * Reverse-geocodes the picked place synchronously with US locale and at most one result,
	 * stores it in Realm and inserts it just before the trailing AddWeather entry. insertOrUpdate
	 * replaces a stored place with the same id, but the settings list still gains a new entry. If
	 * geocoding throws IOException or returns no result, nothing is saved or shown.
	 */
	public void addPlaceSetting(Place place) {
		LatLng latLng = place.getLatLng();
		Geocoder geoCoder = new Geocoder(LauncherApp.application, Locale.US);
		try {
			List<Address> addresses = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
			for (int i = 0; i < addresses.size(); i++) {
				Address addr = addresses.get(i);

				// Display name is locality and country code, e.g. "Paris, FR".
				String address = String.format("%s, %s", addr.getLocality(), addr.getCountryCode());
				WeatherPlace location = new WeatherPlace(place.getId(), latLng.latitude, latLng.longitude, address);
				Realm realm = Realm.getDefaultInstance();
				realm.beginTransaction();
				realm.insertOrUpdate(location);
				realm.commitTransaction();
				realm.close();

				weatherSettings.add(weatherSettings.size() - 1, location);
				if (placesListener != null)
					placesListener.onPlaceAdded(location);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored unit string is what init reads back on the next start; listeners are told after
	 * the preference is queued for writing.
	 */
	public void setWeatherTemperature(WeatherTemperature temperature) {
		this.weatherTemperature = temperature;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LauncherApp.application);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_temp_unit", temperature.unit);
		editor.apply();

		for (int i = listeners.size() - 1; i >= 0; i--)
			listeners.get(i).onTemperatureUnitUpdate(temperature);
	}

	/**
	 * Passing null clears the selection and removes the saved id, so getLocation falls back to the
	 * device location.
	 */
	public void setWeatherPlace(WeatherPlace place) {
		weatherPlace = place;
		address = null;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LauncherApp.application);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_place_id", place != null ? place.realmGet$id() : null);
		editor.apply();

		for (int i = listeners.size() - 1; i >= 0; i--)
			listeners.get(i).onLocationUpdate();
	}

	/**
	 * Geocodes synchronously on the calling thread and caches the result until the location or
	 * place changes; with no usable location the listener is not called at all, and a failed
	 * lookup is reported through onError.
	 */
	public void getAddress(AddressListener listener) {
		if (geoCoder == null)
			initGeocoder(LauncherApp.application);
		if (listener != null) {
			if (address == null) {
				LatLng latLng = getLocation();
				if (latLng == null)
					return;

				try {
					address = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1).get(0);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError(e);
				}

				if (address == null)
					listener.onError(new IOException("No Address could be Geocoded"));
				else
					listener.onAddressReady(address);
			} else listener.onAddressReady(address);
		}
	}

	/**
	 * Notified in reverse registration order by updateLocation, setWeatherPlace and
	 * setWeatherTemperature.
	 */
	public interface SettingsListener {
		void onLocationUpdate();

		void onTemperatureUnitUpdate(WeatherTemperature temperature);
	}

	/**
	 * Receives the outcome of getAddress on the same thread that called it.
	 */
	public interface AddressListener {
		void onAddressReady(Address address);

		void onError(Exception e);
	}

	/**
	 * Told once when loadLocations has built the settings list, and once per place stored by
	 * addPlaceSetting.
	 */
	public interface PlacesListener {
		void onPlacesReady();

		void onPlaceAdded(WeatherSetting place);
	}
}
