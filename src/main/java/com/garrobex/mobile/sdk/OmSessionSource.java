package com.garrobex.mobile.sdk;

/**
 * This interface starts the OM ad session and provides the objects used in the OmAdTracker class.
 */
public interface OmSessionSource {

    /**
     * @return AdSession OM
     */
    AdOverlay getAdSession();

    /**
     * <b> Method: startSession </b>
     * <p> The SDK begins the OpenMeasurement session using this method.
     *
     * @param adMetaData Enter the ad metadata here.
     * @param odScript   The OM SDK JS script content.
     */
    void startSession(AdMetadata[] adMetaData, String odScript);

    /**
     * <b> Method: getVideoEvents </b>
     * <p> Provides the events that can be used to report video playback events to an ad session.
     *
     * @return VideoEvents OM
     */
    VideoEvents getVideoEvents();

    /**
     * <b> Method: getAdEvents </b>
     * <p> Provides the events that can be used to report ad events to an ad session.
     *
     * @return ConfigHolder OM
     */
    ConfigHolder getAdEvents();
}
