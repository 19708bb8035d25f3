/*
 * Shows a weather radar map centred on the WeatherController's location. Two asynchronous steps
 * run side by side: an AerisAmpGetLayersTask that fetches the tile layers, and getMapAsync that
 * delivers the GoogleMap. Each sets its own ready flag and calls initMap only if the other flag is
 * already set, so layer setup happens after both have finished, in either order. The fragment
 * passes lifecycle calls on to the AerisMapView, cancels the layer task on pause and on destroy,
 * and recentres the map on location updates while resumed.
 */
package com.veldaren.rocketl.customcontent.weather.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lannebex.aeris.maps.AerisMapContainerView;
import com.lannebex.aeris.maps.AerisMapOptions;
import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.model.AerisPermissions;
import com.lannebex.aeris.tiles.AerisAmp;
import com.lannebex.aeris.tiles.AerisAmpGetLayersTask;
import com.lannebex.aeris.tiles.AerisAmpLayer;
import com.lannebex.aeris.tiles.AerisAmpOnGetLayersTaskCompleted;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.zaldario.sms.R;
import com.veldaren.rocketl.customcontent.weather.managers.WeatherController;
import com.veldaren.rocketl.customcontent.weather.settings.WeatherTemperature;

import java.util.ArrayList;

public class RadarWeatherFragment extends Fragment implements OnMapReadyCallback, WeatherController.SettingsListener {

    GoogleMap m_googleMap;
    private AerisMapOptions m_mapOptions = null;
    public AerisMapView aerisMapView;
    /**
     * These two flags pair up the layer-task callback with onMapReady, and whichever of them runs
     * second calls initMap.
     */
    private boolean m_isMapReady = false;
    private boolean m_isAmpReady = false;
    private AerisAmp m_aerisAmp;
    private AerisAmpGetLayersTask layersTask;
    WeatherController weatherController;

    public static RadarWeatherFragment newInstance(WeatherController weatherController) {
        Bundle args = new Bundle();
        args.putParcelable("wc", weatherController);
        RadarWeatherFragment fragment = new RadarWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is unparcelled in onCreate so it exists before onResume registers the
        // listener.
        weatherController = getArguments().getParcelable("wc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_radar, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aerisMapView = ((AerisMapContainerView) view.findViewById(com.veldaren.rocketl.R.id.radar_mapview)).getAerisMapView();
        // The map view receives the fragment's lifecycle calls by hand, starting with onCreate and
        // the saved state.
        aerisMapView.onCreate(savedInstanceState);

        // Builds the AMP client from two string resources. The layer task and initMap both use
        // this client.
        m_aerisAmp = new AerisAmp(getString(R.string.aeris_client_id), getString(R.string.aeris_client_secret));
        try {
            layersTask = new AerisAmpGetLayersTask(new AerisAmpOnGetLayersTaskCompleted() {
                @Override
                public void onAerisAmpGetLayersTaskCompleted(ArrayList<AerisAmpLayer> aerisAmpLayers, AerisPermissions permissions) {
                    m_isAmpReady = true;

                    if (m_isMapReady) {
                        initMap();
                    }
                }
            }, m_aerisAmp);

            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            layersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception error) {
            error.getMessage();
        }

        // The map is delivered later to onMapReady on this fragment.
        aerisMapView.getMapAsync(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        weatherController.addLocationListener(this);
        // aerisMapView is assigned in onViewCreated, so the check covers a resume with no view.
        if (aerisMapView != null) {
            aerisMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        weatherController.removeLocationListener(this);
        ensureCancelLayerTask();
        // onPause is passed on only once a map exists, and any exception it throws is swallowed.
        if (aerisMapView != null && aerisMapView.getMap() != null) {
            try {
                aerisMapView.onPause();
            } catch (Exception err) {
            }
        }
    }

    public void ensureCancelLayerTask() {
        // Only a task that is pending or still running is cancelled. A finished task is left as it
        // is.
        if (layersTask != null && (layersTask.getStatus() == AsyncTask.Status.RUNNING || layersTask.getStatus() == AsyncTask.Status.PENDING)) {
            layersTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ensureCancelLayerTask();
        if (aerisMapView != null && aerisMapView.getMap() != null)
            aerisMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (aerisMapView != null && aerisMapView.getMap() != null) {
            aerisMapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_isMapReady = true;
        m_googleMap = googleMap;

        // The map view is set up with the GoogleMap before any layer is added in initMap.
        aerisMapView.init(m_googleMap);
        aerisMapView.hideAnimationButton();
        if (m_isAmpReady) {
            initMap();
        }
    }

    private void initMap() {
        // Either async callback can arrive after the fragment has left its activity. initMap needs
        // getActivity for saving preferences, so in that case it returns.
        if (this.isDetached() || !this.isAdded()) return;

        aerisMapView.setUseMapOptions(true);
        m_mapOptions = new AerisMapOptions();

        m_aerisAmp.getPermissibleLayers(false);

        m_mapOptions.setAerisAMP(m_aerisAmp);
        m_mapOptions.saveMapPreferences(getActivity());


        AerisAmp amp = m_mapOptions.getAerisAMP();
        AerisAmpLayer layer = new AerisAmpLayer();
        amp.setLayer(layer);
        // The radar layer is set by name and then the satellite layer by id. If that leaves no
        // active layers, the defaults are applied.
        amp.setLayerFromName("radar");
        amp.setLayerFromId("sat");
        if (amp.getActiveMapLayers().size() < 1) {
            amp.setDefaultLayers();
        }

        // The layer is added only when the view has a map. Otherwise the settings are prepared but
        // nothing is drawn.
        if (aerisMapView.getMap() != null) {
            aerisMapView.addLayer(amp);
        }

        reCenterMap();
    }

    private void reCenterMap() {
        LatLng latLng = weatherController.getLocation();
        // Without a known location or a map there is nothing to centre on. Otherwise the map moves
        // there at zoom 9.
        if (latLng == null || aerisMapView.getMap() == null) return;
        aerisMapView.moveToLocation(latLng, 9.0f);
    }

    @Override
    public void onLocationUpdate() {
        reCenterMap();
    }

    @Override
    public void onTemperatureUnitUpdate(WeatherTemperature temperature) {
        //do nothing
    }
}
