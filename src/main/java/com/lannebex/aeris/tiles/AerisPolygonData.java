/*
 * Defines the polygon overlays a map can show, each with a legend drawable id and a display name,
 * and turns a chosen overlay into the point handler and API request that fetch and draw its
 * shapes. getHandler and getRequest both switch on the constant, so an overlay added here needs a
 * case in each. Only WARNINGS builds its request from the caller's action and parameters. The
 * other overlays use fixed search parameters that are built once and kept on the constant.
 * getRequest turns on debug output for any request it builds when the engine's default point
 * parameters ask for it.
 */
package com.lannebex.aeris.tiles;

import android.content.Context;

import com.lannebex.aeris.communication.Action;
import com.lannebex.aeris.communication.AerisRequest;
import com.lannebex.aeris.communication.Endpoint;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.communication.Filter;
import com.lannebex.aeris.communication.parameter.ParameterBuilder;
import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.AerisMapsDefaultPointParameters;
import com.lannebex.aeris.maps.AerisMapsEngine;
import com.lannebex.aeris.maps.R;
import com.lannebex.aeris.maps.handlers.AdvisoriesHandler;
import com.lannebex.aeris.maps.handlers.AerisPointHandler;
import com.lannebex.aeris.maps.handlers.ConvectiveOutlookHandler;
import com.lannebex.aeris.maps.handlers.DroughtMonitorHandler;
import com.lannebex.aeris.maps.handlers.FireOutlookHandler;
import com.lannebex.aeris.maps.handlers.TropicalCycloneErrorConeHandler;

public enum AerisPolygonData implements AerisOverlay {

    /**
     * NONE has no legend (0), and both getHandler and getRequest return null for it.
     * TROPICAL_CYCLONE_ERROR_CONES also has legend 0 but does get a handler and a request.
     */
    NONE (0, "None"),
    WARNINGS (R.drawable.legend_warnings, "Warnings"),
    CONVECTIVE_OUTLOOK(R.drawable.legend_convective, "Convective Outlook"),
    DROUGHT_MONITOR(R.drawable.legend_drought_monitor, "Drought Monitor"),
    FIRE_OUTLOOK(R.drawable.legend_fire_outlook, "Fire Outlook"),
    TROPICAL_CYCLONE_ERROR_CONES(0, "Tropical Cyclone Error Cones");

    private int legend;
    private String name;

    /**
     * Each builder is created the first time its request method runs and then reused. Enum
     * constants are single shared instances, so every caller shares these builders. On each
     * constant, only the field for that constant's own overlay is ever filled.
     */
    private ParameterBuilder m_convectiveOutlookParameterBuilder = null;
    private ParameterBuilder m_droughtMonitorParameterBuilder = null;
    private ParameterBuilder m_fireOutlookParameterBuilder = null;
    private ParameterBuilder m_tropicalCycloneErrorConeParameterBuilder = null;

    AerisPolygonData(int legend, String name) {
        this.legend = legend;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getLegend() {
        return this.legend;
    }

    /**
     * Compares against the display name, not the constant name, and the match is exact and
     * case-sensitive. It returns null when nothing matches, and also for a null argument, because
     * String.equals(null) is false.
     */
    public static AerisPolygonData getPolygonDataFromName(String name) {
        for (AerisPolygonData p: AerisPolygonData.values()) {
            if (p.name.equals(name)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Builds a new handler on every call and gives it the map view. NONE falls to the default
     * branch and gets null.
     */
    public AerisPointHandler getHandler(AerisMapView mapView) {
        switch(this) {
            case WARNINGS:
                return new AdvisoriesHandler(mapView);
            case CONVECTIVE_OUTLOOK:
                return new ConvectiveOutlookHandler(mapView);
            case DROUGHT_MONITOR:
                return new DroughtMonitorHandler(mapView);
            case FIRE_OUTLOOK:
                return new FireOutlookHandler(mapView);
            case TROPICAL_CYCLONE_ERROR_CONES:
                return new TropicalCycloneErrorConeHandler(mapView);
            default:
                return null;
        }
    }

    /**
     * For every overlay except WARNINGS, the action and parameters arguments are ignored. The
     * engine singleton is looked up before the switch, so even NONE needs a valid context.
     */
    public AerisRequest getRequest(Action action, ParameterBuilder parameters, Context context) {
        AerisRequest r;
        AerisMapsDefaultPointParameters defaultPointParameters =
                AerisMapsEngine.getInstance(context).getDefaultPointParameters();

        switch(this) {
            case WARNINGS:
                Endpoint adEndpoint = new Endpoint(EndpointType.ADVISORIES);
                // Writes the engine's default warning parameters into the caller's builder. The
                // builder passed in is changed, and it is then built into the request.
                defaultPointParameters.getWarningParameters().attachParametersToBuilder(parameters);
                r = new AerisRequest(adEndpoint, action, parameters.build());
                break;
            case CONVECTIVE_OUTLOOK:
                r = getConvectiveOutlookRequest();
                break;
            case DROUGHT_MONITOR:
                r = getDroughtMonitorRequest();
                break;
            case FIRE_OUTLOOK:
                r = getFireOutlookRequest();
                break;
            case TROPICAL_CYCLONE_ERROR_CONES:
                r = getTropicalCycloneErrorConesRequest();
                break;
            default:
                r = null;
        }

        // Runs after the switch so the debug flag reaches whichever request was built. The null
        // check covers NONE.
        if (r != null && defaultPointParameters.isDebugEnabled()) {
            r.withDebugOutput(true);
        }

        return r;
    }

    private AerisRequest getConvectiveOutlookRequest() {
        Endpoint convectiveEndpoint = new Endpoint(EndpointType.CONVECTIVE_OUTLOOK);
        Action convectiveAction = Action.SEARCH;

        // The geo-polygon filter, the sort on code and the from-today window are fixed. Later
        // calls reuse the same builder, so repeated requests carry identical parameters.
        if (m_convectiveOutlookParameterBuilder == null) {
            m_convectiveOutlookParameterBuilder = new ParameterBuilder()
                    .withFilter(Filter.GEO_POLY.getCode())
                    .withSort("code")
                    .withFrom("today");
        }

        return new AerisRequest(convectiveEndpoint, convectiveAction, m_convectiveOutlookParameterBuilder.build());
    }

    private AerisRequest getDroughtMonitorRequest() {
        Endpoint droughtEndpoint = new Endpoint(EndpointType.DROUGHTS_MONITOR);
        Action droughtAction = Action.SEARCH;

        if (m_droughtMonitorParameterBuilder == null) {
            m_droughtMonitorParameterBuilder = new ParameterBuilder()
                    .withFilter(Filter.GEO_POLY.getCode())
                    .withSort("code")
                    .withFrom("today");
        }

        return new AerisRequest(droughtEndpoint, droughtAction, m_droughtMonitorParameterBuilder.build());
    }

    private AerisRequest getFireOutlookRequest() {
        Endpoint fireEndpoint = new Endpoint(EndpointType.FIRES_OUTLOOK);
        Action fireAction = Action.SEARCH;

        if (m_fireOutlookParameterBuilder == null) {
            m_fireOutlookParameterBuilder = new ParameterBuilder()
                    .withFilter(Filter.GEO_POLY.getCode())
                    .withSort("code")
                    .withFrom("today");
        }

        return new AerisRequest(fireEndpoint, fireAction, m_fireOutlookParameterBuilder.build());
    }

    private AerisRequest getTropicalCycloneErrorConesRequest() {
        Endpoint tropicalCycloneEndpoint = new Endpoint(EndpointType.TROPICAL_CYCLONES);
        // Uses Action.NONE, while the convective, drought and fire requests use Action.SEARCH.
        Action tropicalCycloneAction = Action.NONE;

        if (m_tropicalCycloneErrorConeParameterBuilder == null) {
            // Caps the result at 25 records and applies the sort and filter shown. As with the
            // other builders, it is built only once.
            m_tropicalCycloneErrorConeParameterBuilder = new ParameterBuilder()
                    .withLimit(25)
                    .withFilter("geo")
                    .withSort("dt:-1");
        }

        return new AerisRequest(tropicalCycloneEndpoint, tropicalCycloneAction, m_tropicalCycloneErrorConeParameterBuilder.build());
    }
}
