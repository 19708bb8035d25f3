/*
 * Asks a gate keyed by session id and viewport size whether to report, and on true sends one video
 * impression with the current playlist index and the viewport dimensions.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

public final class VideoImpressionTracker implements PlayerStateObserver {
    private final NonEmptyUrlTracker viewGate = new NonEmptyUrlTracker();

    private final AdTrackingEmitter beaconSender;

    public VideoImpressionTracker(AdTrackingEmitter beaconSender) {
        this.beaconSender = beaconSender;
    }

    @Override
    public void onPlayerStateChanged(Properties properties) {
        // Returning before the gate leaves its state unchanged.
        if (properties.playlistItem.video == null) {
            return;
        }

        if (viewGate.setUrlIfPositive(properties.session.id,
                properties.viewport.width,
                properties.viewport.height)) {
            beaconSender.trackVideoImpressionNow(
                    properties.playlist.currentIndex,
                    properties.viewport.width,
                    properties.viewport.height);
        }
    }
}
