/*
 * Wires tracking into the player. For each video provider response it builds one request sender
 * and one emitter from the response's tracking context, then returns nine state observers that all
 * report through that shared emitter.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.Plugin;
import com.garrobex.mobile.sdk.player.VideoProviderResponse;

public final class TrackingPlugin implements Plugin {
    private final HttpRequester requestQueue;
    private final AudioManagerHolder audioHelper;

    public TrackingPlugin(HttpRequester queue, AudioManagerHolder audioHelper) {
        this.requestQueue = queue;
        this.audioHelper = audioHelper;
    }

    @Override
    public PlayerStateObserver[] provideObservers(VideoProviderResponse response) {
        UrlRequester sender = new UrlRequester(requestQueue);

        VideoProviderResponse.TrackingContext trackingContext = response.trackingContext;
        // Each response gets its own PlaybackDefaults and ElapsedTimer, not shared with observers
        // from earlier responses.
        AdTrackingEmitter emitter = new AdTrackingEmitter(sender, trackingContext, new PlaybackDefaults(), new ElapsedTimer(), audioHelper);
        return new PlayerStateObserver[]{
                new QuartileTracker(emitter),
                new PlayStartTracker(emitter),
                new ViewportTracker(emitter),
                new SessionEndTracker(emitter),
                new ImpressionTracker(emitter),
                new DisplayTracker(emitter),
                new ThreeSecondViewTracker(emitter),
                new HeartbeatTracker(emitter),
                new VideoImpressionTracker(emitter)
        };
    }
}
