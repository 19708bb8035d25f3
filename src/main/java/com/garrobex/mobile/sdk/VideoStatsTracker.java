/*
 * Builds playback statistics in one counter object and sends them when the finish stats report an
 * update. The count goes up when the progress gate fires on media type and ad progress, and again
 * when an AdStarted event shows up among the filter's events while fullscreen. Start and finish
 * stats are updated on every call that has a video. State persists across calls.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.Properties;

public final class VideoStatsTracker implements AdStatusListener {
    private PlaybackCounters statsState = new PlaybackCounters();
    private UrlChangeTracker progressGate = new UrlChangeTracker();
    private NewItemsTracker<AdData.AdEvent> eventFilter = new NewItemsTracker<>();

    private final AdTrackingEmitter beaconSender;

    public VideoStatsTracker(AdTrackingEmitter beaconSender) {
        this.beaconSender = beaconSender;
    }

    @Override
    public void trackAd(PlayerState state, Properties properties) {
        if (properties.playlistItem.video != null) {
            if (progressGate.updateUrl(state.settings.mediaType,
                    properties.ad.time == null ? -1 : properties.ad.time.progress)) {
                statsState.incrementCount();
            }
        }

        // ad started
        if (state.displayMode == PlayerState.DisplayMode.FULLSCREEN) {
            // Outside fullscreen the filter is not consulted at all. The break means several
            // AdStarted events in one call still add only one.
            for (AdData.AdEvent event : eventFilter.getNewItems(state.adData.events)) {
                if (event == AdData.AdEvent.AdStarted) {
                    statsState.incrementCount();
                    break;
                }
            }
        }

        if (properties.playlistItem.video != null) {

            // track video stats
            statsState.updateStartStats(
                    properties.session.id,
                    properties.playlistItem.video.isVideoStreamPlaying,
                    properties.session.playbackDuration);

            // The send reads the counters after both updates, so it carries the values as of this
            // call.
            boolean finishUpdated = statsState.updateFinishStats(
                    properties.session.playbackDuration,
                    properties.isSessionCompleted);

            if (finishUpdated) {
                beaconSender.trackVideoStatsNow(
                        statsState.startCount,
                        statsState.endTime,
                        statsState.count,
                        properties.playlistItem.video.uniqueVideoId);
            }
        }
    }
}
