/*
 * Base callback that turns an API response into map items for an AerisMapView held through a weak
 * reference. onResult forwards to handleResponse. The default handleResponse asks the subclass's
 * getMarkerFromData for a marker per data entry and displays all markers together. After one
 * response the reference is cleared, so each instance serves a single result.
 */
package com.lannebex.aeris.maps.handlers;

import android.annotation.SuppressLint;

import com.lannebex.aeris.communication.AerisCallback;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.util.WeatherUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implementation of AerisCallback interface for communicating with
 * AerisMapView
 */
public abstract class AerisPointHandler implements AerisCallback {

	/**
	 * The weak reference keeps a pending callback from holding the view in memory.
	 */
	protected WeakReference<AerisMapView> mapView;
	protected AerisPointData pointData;

    @Override
    public void onResult(EndpointType endpointType, AerisResponse response) {
        // The endpoint type is ignored, so every result goes through the same handling.
        handleResponse(response);
    }

    /**
	 *
	 * @param mapView
	 *            {@link AerisMapView} to be sent our response
	 *            after transforming data for views consumption.
	 */
	public AerisPointHandler(AerisMapView mapView, AerisPointData pointData) {
		this.mapView = new WeakReference<>(mapView);
		this.pointData = pointData;
	}

    public void handleResponse(AerisResponse aerisResponse) {
        // If the view was collected, the reference is cleared and nothing is displayed.
        if (mapView.get() == null) {
            mapView.clear();
            return;
        }

        ArrayList<AerisMarker> aerisMarkers = new ArrayList<>();

        if (aerisResponse.isSuccessful() && aerisResponse.getError() == null &&
                aerisResponse.getListOfResponse() != null) {
            for (AerisDataJSON data: aerisResponse.getListOfResponse()) {
                AerisMarker aerisMarker = getMarkerFromData(data);
                if (aerisMarker != null) {
                    // Each marker adds itself to the list instead of the list adding it.
                    aerisMarker.addMarkerToList(aerisMarkers);
                }
            }
        }

        // Even a failed response reaches the view, as an empty marker list.
        mapView.get().displayMarkers(aerisMarkers);
        mapView.clear();
    }

    /**
     * Subclasses return null to skip a data entry.
     */
    abstract AerisMarker getMarkerFromData(AerisDataJSON data);

	@SuppressLint("DefaultLocale")
    protected String getSnippet(String iso, String weatherName, String coded) {

		// The date uses a month/day/year pattern with a 12-hour clock. The code is upper-cased, so
		// "ra" becomes "RA", and coded must not be null.
		String date = WeatherUtil.getFormatFromISO(iso,
				"M/d/yyyy h:mm a");
		String name = WeatherUtil.capitalize(weatherName);
		String uCode = coded.toUpperCase();
		return String.format("%s - %s, %s", date, name, uCode);
	}
	
}
