/*
 * Turns an advisories response into colored map polygons and passes them to the map view in one
 * batch. Each entry that has advisory detail becomes a polygon. The advisory type code picks the
 * fill color, stroke color and stroke width, using engine settings for three known codes and red
 * defaults for all others. Like its base class, it holds the view through a weak reference and
 * clears that reference after one response.
 */
package com.lannebex.aeris.maps.handlers;

import android.graphics.Color;

import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.AerisMapsEngine;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.maps.markers.AerisPolygon;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.response.AdvisoriesResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom {@link com.lannebex.aeris.communication.AerisCallback} specifically for use with the Advisories
 * {@link com.lannebex.aeris.maps.AerisMapView}.
 *
 * <p>This Class will allow the {@link com.lannebex.aeris.maps.AerisMapView} to be updated with
 * Advisory information that is returned when querying for Advisories via the Aeris API.
 *
 */

public class AdvisoriesHandler extends AerisPointHandler {

    public AdvisoriesHandler(AerisMapView aerisMapView) {
        // No point data is passed because this handler draws polygons, not markers.
        super(aerisMapView, null);
    }

    @Override
    public void handleResponse(AerisResponse aerisResponse) {
        // The view has been collected, so the reference is cleared and the response is dropped.
        if (mapView.get() == null) {
            mapView.clear();
            return;
        }

        //List to be added to the AerisMapView
        List<AerisPolygon> polygons = new ArrayList<>();
        // On a failed or errored response the polygon list stays empty, and an empty list is still
        // passed to displayPolygon.
        if (aerisResponse.isSuccessful() && aerisResponse.getError() == null &&
                aerisResponse.getListOfResponse() != null) {
            AerisPolygon polygon;
            //Cycle through Aeris Responses, convert each to an AerisPolygon and add it
            for (AerisDataJSON response : aerisResponse.getListOfResponse()) {
                AdvisoriesResponse advisoriesResponse = new AdvisoriesResponse(response);
                // Entries without advisory detail are skipped.
                if (advisoriesResponse.getAdvisoryDetail() != null) {
                    String advisoryType = advisoriesResponse.getAdvisoryDetail().type;
                    // The polygon string is preferred, and the geo polygon is the fallback when
                    // the string is null.
                    if (advisoriesResponse.getPolyString() != null) {
                        polygon = new AerisPolygon(advisoriesResponse.getPolyString(), getFillColor(advisoryType), getStrokeColor(advisoryType));
                    } else {
                        polygon = new AerisPolygon(advisoriesResponse.getGeoPoly(), getFillColor(advisoryType), getStrokeColor(advisoryType));
                    }
                    polygon.setStrokeWidth(getStrokeWidth(advisoryType));
                    polygons.add(polygon);
                }
            }
        }
        mapView.get().displayPolygon(polygons);
        // Clearing the reference makes the handler one-shot: any later response takes the early
        // return above.
        mapView.clear();

    }

    /**
     * Never reached through handleResponse, because this class overrides it and builds polygons
     * directly.
     */
    @SuppressWarnings("unused")
    @Override
    AerisMarker getMarkerFromData(AerisDataJSON aerisDataJSON) {
        //Not used
        return null;
    }

    private int getFillColor(String type) {
        return this.getColor(type, true);
    }

    private int getStrokeColor(String type) {
        return this.getColor(type, false);
    }

    /**
     * The codes TO.W, SV.W and FF.W take their colors from the engine's matching warning settings.
     * Any other code, a null type, or a missing view gives a fill of argb(70,255,0,0) and a stroke
     * of argb(90,255,0,0).
     */
    private int getColor(String type, boolean fill) {
        int color = Color.argb(90, 255, 0, 0);
        if (type != null && mapView.get() != null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            if ("TO.W".equals(type)) {
                color = fill? engine.getTornadoWarningInfo().fillColor : engine.getTornadoWarningInfo().lineColor;
            } else if ("SV.W".equals(type)) {
                color = fill? engine.getSvrThunderstormWarningInfo().fillColor : engine.getSvrThunderstormWarningInfo().lineColor;
            } else if ("FF.W".equals(type)) {
                color = fill? engine.getFloodWarningInfo().fillColor : engine.getFloodWarningInfo().lineColor;
            } else if (fill) {
                color = Color.argb(70, 255, 0, 0);
            }

        } else if (fill) {
            color = Color.argb(70, 255, 0, 0);
        }

        return color;
    }

    private float getStrokeWidth(String type) {
        // A width of 4 is kept for unknown types, a null type, or a missing view.
        float strokeWidth = 4;
        if (type != null && mapView.get() != null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(mapView.get().getContext());
            if ("TO.W".equals(type)) {
                strokeWidth = engine.getTornadoWarningInfo().strokeWidth;
            } else if ("SV.W".equals(type)) {
                strokeWidth = engine.getSvrThunderstormWarningInfo().strokeWidth;
            } else if ("FF.W".equals(type)) {
                strokeWidth = engine.getFloodWarningInfo().strokeWidth;
            }
        }
        return strokeWidth;
    }
}
