/*
 * Turns a convective outlook response into colored map polygons and shows them on the map view in
 * one batch. Each entry with details and geometry is split into one polygon per coordinate list.
 * The entry's risk type picks the colors and stroke width from the engine's six outlook settings,
 * and any other type gets red defaults. The view is held weakly and released after the first
 * response.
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
 * Custom {@link com.lannebex.aeris.communication.AerisCallback} specifically for use with the Convective Outlook
 * {@link com.lannebex.aeris.maps.AerisMapView}.
 *
 * <p>Will similarly implement the logic from {@link com.lannebex.aeris.maps.handlers.AdvisoriesHandler}
 *
 */

public class ConvectiveOutlookHandler extends AerisPointHandler {

    public ConvectiveOutlookHandler(AerisMapView aerisMapView) {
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
        // A failed or errored response still displays an empty polygon list.
        if (aerisResponse.isSuccessful() && aerisResponse.getError() == null &&
                aerisResponse.getListOfResponse() != null) {
            AerisPolygon polygon;
            for (AerisDataJSON responseData : aerisResponse.getListOfResponse()) {
                // Entries missing details or geometry are skipped.
                if (responseData.details != null && responseData.geoPoly != null) {
                    // each entry of the multi-polygon coordinates is one polygon ring list
                    for (Object latLngs : (ArrayList) responseData.geoPoly.coordinates) {
                        // The risk type belongs to the entry, so every polygon from one entry
                        // shares the same colors and width.
                        String type = responseData.details.risk.type;
                        // Each coordinate list becomes a separate polygon. An entry with three
                        // lists therefore adds three polygons.
                        polygon = new AerisPolygon((ArrayList) latLngs, this.getFillColor(type), this.getStrokeColor(type));
                        polygon.setStrokeWidth(getStrokeWidth(type));
                        polygons.add(polygon);
                    }
                }
            }
        }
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
     * The risk types general, marginal, slight, enhanced, moderate and high map to the engine's
     * matching outlook colors. Any other type, a null type, or a missing view gives a fill of
     * argb(70,255,0,0) and a stroke of argb(90,255,0,0).
     */
    private int getColor(String type, boolean fill) {
        int color = Color.argb(90, 255, 0, 0);
        if (type != null && mapView.get() != null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            if ("general".equals(type)) {
                color = fill? engine.getConvectiveOutlookGeneral().fillColor : engine.getConvectiveOutlookGeneral().lineColor;
            } else if ("marginal".equals(type)) {
                color = fill? engine.getConvectiveOutlookMarginal().fillColor : engine.getConvectiveOutlookMarginal().lineColor;
            } else if ("slight".equals(type)) {
                color = fill? engine.getConvectiveOutlookSlight().fillColor : engine.getConvectiveOutlookSlight().lineColor;
            } else if ("enhanced".equals(type)) {
                color = fill? engine.getConvectiveOutlookEnhanced().fillColor : engine.getConvectiveOutlookEnhanced().lineColor;
            } else if ("moderate".equals(type)) {
                color = fill? engine.getConvectiveOutlookModerate().fillColor : engine.getConvectiveOutlookModerate().lineColor;
            } else if ("high".equals(type)) {
                color = fill? engine.getConvectiveOutlookHigh().fillColor : engine.getConvectiveOutlookHigh().lineColor;
            } else if (fill) {
                color = Color.argb(70, 255, 0, 0);
            }

        } else if (fill) {
            color = Color.argb(70, 255, 0, 0);
        }

        return color;
    }

    private float getStrokeWidth(String type) {
        // A width of 4 stays for unrecognised types, a null type, or a missing view.
        float strokeWidth = 4;
        if (type != null && mapView.get() != null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            if ("general".equals(type)) {
                strokeWidth = engine.getConvectiveOutlookGeneral().strokeWidth;
            } else if ("marginal".equals(type)) {
                strokeWidth = engine.getConvectiveOutlookMarginal().strokeWidth;
            } else if ("slight".equals(type)) {
                strokeWidth = engine.getConvectiveOutlookSlight().strokeWidth;
            } else if ("enhanced".equals(type)) {
                strokeWidth = engine.getConvectiveOutlookEnhanced().strokeWidth;
            } else if ("moderate".equals(type)) {
                strokeWidth = engine.getConvectiveOutlookModerate().strokeWidth;
            } else if ("high".equals(type)) {
                strokeWidth = engine.getConvectiveOutlookHigh().strokeWidth;
            }
        }
        return strokeWidth;
    }
}
