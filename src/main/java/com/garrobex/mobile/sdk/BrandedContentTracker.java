/*
 * On each ad-state update, finds the branded content of the video at the playlist's current index
 * and sends its beacon URLs through the emitter. Four gate fields decide, from session id,
 * viewport size, the playing and clicked flags and the quartile, whether the impression, view,
 * click and quartile URL lists fire on this call. The gates keep state between calls, so one
 * instance must receive the whole run of updates. The method returns before touching any gate when
 * there is no video, no active video model or no branded content.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;

public final class BrandedContentTracker implements AdStatusListener {
    private final NonEmptyUrlTracker impressionGate = new NonEmptyUrlTracker();
    private final UrlHolder viewGate = new UrlHolder();
    private final SequenceState quartileState = new SequenceState();
    private final ToggleFlag clickGate = new ToggleFlag();

    private final AdTrackingEmitter beaconSender;

    public BrandedContentTracker(AdTrackingEmitter beaconSender) {
        this.beaconSender = beaconSender;
    }


    @Override
    public void trackAd(PlayerState state, Properties properties) {
        // Returning here leaves every gate exactly as the last call left it.
        if (properties.playlistItem.video == null) {
            return;
        }
        // The model list is indexed with the current index from the properties, so the player
        // state and the properties must describe the same playlist.
        VideoModel activeVideo = state.model.videoModels.get(properties.playlist.currentIndex).videoModel;
        if (activeVideo == null) {
            return;
        }

        VideoModel.BrandedContent content = activeVideo.brandedContent;
        if (content == null) {
            return;
        }
        VideoModel.BrandedContent.Trackers trackers = content.trackers;

        // The impression gate is given the session id and the viewport width and height. When it
        // returns true, each impression URL is sent in list order.
        if (impressionGate.setUrlIfPositive(properties.session.id,
                properties.viewport.width, properties.viewport.height)) {
            for (String url : trackers.impression) {
                beaconSender.trackUrl(url);
            }
        }

        // view: once per session while the stream plays in a non-empty viewport
        if (viewGate.setUrlIfChanged(properties.session.id,
                properties.viewport.width,
                properties.viewport.height,
                properties.playlistItem.video.isVideoStreamPlaying)) {
            for (String url : trackers.view) {
                beaconSender.trackUrl(url);
            }
        }

        // click: only when the clicked flag turns on
        if (clickGate.trigger(properties.playlistItem.video.isBrandedContentAdClicked)) {
            for (String url : trackers.click) {
                beaconSender.trackUrl(url);
            }
        }

        // With no time data the quartile state is not consulted, so no quartile is sent on this
        // call.
        TimeProperties timeProperties = properties.playlistItem.video.time;
        if (timeProperties != null) {

            // every quartile reached since the last call, each once per session
            for (int quartileValue : quartileState.nextSequence(timeProperties.quartile, properties.session.id)) {
                // A value outside 1 to 4 matches no case and sends nothing.
                switch (quartileValue) {
                    case 1:
                        for (String url : trackers.quartile1) {
                            beaconSender.trackUrl(url);
                        }
                        break;

                    case 2:
                        for (String url : trackers.quartile2) {
                            beaconSender.trackUrl(url);
                        }
                        break;

                    case 3:
                        for (String url : trackers.quartile3) {
                            beaconSender.trackUrl(url);
                        }
                        break;

                    case 4:
                        for (String url : trackers.quartile4) {
                            beaconSender.trackUrl(url);
                        }
                        break;
                }
            }
        }
    }
}
