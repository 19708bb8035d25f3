/*
 * Turns a drought monitor response into colored map polygons for the map view. Each entry with
 * details and geometry is split into one polygon per coordinate list. The entry's category D0 to
 * D4 picks the colors and stroke width from the engine's drought settings, and any other value
 * gets red defaults. The view is held weakly and released after the first response.
 */
package com.lannebex.aeris.maps.handlers;

import android.graphics.Color;

import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.AerisMapsEngine;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.maps.markers.AerisPolygon;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom {@link com.lannebex.aeris.communication.AerisCallback} specifically for use with the Drought Monitor
 * {@link com.lannebex.aeris.maps.AerisMapView}.
 *
 * <p>Will similarly implement the logic from {@link com.lannebex.aeris.maps.handlers.AdvisoriesHandler}
 *
 */

public class DroughtMonitorHandler extends AerisPointHandler {

    public DroughtMonitorHandler(AerisMapView aerisMapView) {
        // No point data is passed because only polygons are drawn.
        super(aerisMapView, null);
    }

    @Override
    public void handleResponse(AerisResponse aerisResponse) {
        // If the view was collected, the reference is cleared and the response is dropped.
        if (mapView.get() == null) {
            mapView.clear();
            return;
        }

        List<AerisPolygon> polygons = new ArrayList<>();
        // A failed or errored response still leads to an empty list being displayed.
        if (aerisResponse.isSuccessful() && aerisResponse.getError() == null &&
                aerisResponse.getListOfResponse() != null) {
            AerisPolygon polygon;
            for (AerisDataJSON responseData : aerisResponse.getListOfResponse()) {
                // Entries missing details or geometry are skipped.
                if (responseData.details != null && responseData.geoPoly != null) {
                    // each entry of the multi-polygon coordinates is one polygon ring list
                    for (Object latLngs : (ArrayList) responseData.geoPoly.coordinates) {
                        // The category is read from the entry's risk type, so all polygons from
                        // one entry look the same.
                        String type = responseData.details.risk.type;
                        // Each coordinate list becomes its own polygon. For example, an entry with
                        // two lists adds two polygons.
                        polygon = new AerisPolygon((ArrayList) latLngs, this.getFillColor(type), this.getStrokeColor(type));
                        polygon.setStrokeWidth(getStrokeWidth(type));
                        polygons.add(polygon);
                    }
                }
            }
        }
        // The same list is displayed, the polygon layer is removed, and the list is displayed
        // again. The last call on the view is therefore the second display, made after the
        // removal.
        mapView.get().displayPolygon(polygons);
        mapView.get().removePolygonLayer();
        mapView.get().displayPolygon(polygons);
        // The handler is one-shot: later responses hit the early return.
        mapView.clear();
    }

    /**
     * Not reached, because handleResponse is overridden and never asks for markers.
     */
    @SuppressWarnings("unused")
    @Override
    AerisMarker getMarkerFromData(AerisDataJSON aerisDataJSON) {
        //Not Used
        return null;
    }

    private int getFillColor(String type) {
        return this.getColor(type, true);
    }

    private int getStrokeColor(String type) {
        return this.getColor(type, false);
    }

    /**
     * D0 to D4 take the engine's abnormal, moderate, severe, extreme and exceptional settings, so
     * D2 uses the severe fill or line color. Any other value, a null type, or a missing view gives
     * a fill of argb(70,255,0,0) and a stroke of argb(90,255,0,0).
     */
    private int getColor(String type, boolean fill) {
        int color = Color.argb(90, 255, 0, 0);
        if (type != null && mapView.get() != null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            if ("D0".equals(type)) {
                color = fill ? engine.getDroughtMonitorAbnormal().fillColor : engine.getDroughtMonitorAbnormal().lineColor;
            } else if ("D1".equals(type)) {
                color = fill ? engine.getDroughtMonitorModerate().fillColor : engine.getDroughtMonitorModerate().lineColor;
            } else if ("D2".equals(type)) {
                color = fill ? engine.getDroughtMonitorSevere().fillColor : engine.getDroughtMonitorSevere().lineColor;
            } else if ("D3".equals(type)) {
                color = fill ? engine.getDroughtMonitorExtreme().fillColor : engine.getDroughtMonitorExtreme().lineColor;
            } else if ("D4".equals(type)) {
                color = fill ? engine.getDroughtMonitorExceptional().fillColor : engine.getDroughtMonitorExceptional().lineColor;
            } else if (fill) {
                color = Color.argb(70, 255, 0, 0);
            }

        } else if (fill) {
            color = Color.argb(70, 255, 0, 0);
        }

        return color;
    }

    private float getStrokeWidth(String type) {
        // A width of 4 is used for unknown categories, a null type, or a missing view.
        float strokeWidth = 4;
        if (type != null && mapView.get() != null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            if ("D0".equals(type)) {
                strokeWidth = engine.getDroughtMonitorAbnormal().strokeWidth;
            } else if ("D1".equals(type)) {
                strokeWidth = engine.getDroughtMonitorModerate().strokeWidth;
            } else if ("D2".equals(type)) {
                strokeWidth = engine.getDroughtMonitorSevere().strokeWidth;
            } else if ("D3".equals(type)) {
                strokeWidth = engine.getDroughtMonitorExtreme().strokeWidth;
            } else if ("D4".equals(type)) {
                strokeWidth = engine.getDroughtMonitorExceptional().strokeWidth;
            }
        }
        return strokeWidth;
    }
}
