/*
 * Reports once per session, when the session's playback duration reaches 3000, the item index,
 * video id, milliseconds spent buffering, a seconds count, bitrate and mute state. Each update
 * first resets all state on a new session id, then feeds wall-clock time into the buffering
 * counter.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

/**
 * Listens to video progress and reports the first 3 seconds of the video play.
 * <p>
 * This event is reported once per session, after at least 3000 milliseconds of playback
 */
public final class ThreeSecondViewTracker implements PlayerStateObserver {
    private boolean reported = false;
    private String sessionId;
    private ThreeSecondListener listener;
    private long watchedTime;
    private long watchStart;

    public ThreeSecondViewTracker(ThreeSecondListener listener) {
        this.listener = listener;
    }

    /**
     * A span opens on the first buffering update and closes, adding its length, on the first
     * non-buffering one; repeated calls in the same state change nothing.
     */
    private void updateWatchTime(long now, boolean isBuffering) {
        if (isBuffering) {
            if (watchStart == 0) {
                watchStart = now;
            }
        } else if (watchStart != 0) {
            watchedTime += now - watchStart;
            watchStart = 0;
        }
    }

    @Override
    public void onPlayerStateChanged(Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        if (videoProperties == null) return;

        if (!properties.session.id.equals(sessionId)) {
            sessionId = properties.session.id;
            reported = false;
            watchedTime = 0;
            watchStart = 0;
        }

        // During an ad, any open buffering span is closed and nothing is reported, so ad time
        // never adds to the counter.
        if (properties.viewState == Properties.ViewState.Ad) {
            updateWatchTime(System.currentTimeMillis(), false);
            return;
        }

        updateWatchTime(System.currentTimeMillis(), videoProperties.isBuffering);

        if (!reported && properties.session.playbackDuration >= 3000) {
            // Closes a still-open buffering span so the reported total runs up to this moment.
            updateWatchTime(System.currentTimeMillis(), false);
            // hlsBitrate is divided by 1000, so 2500000 gives 2500.0; zero or less sends null.
            Double bitrate = videoProperties.hlsBitrate > 0 ? videoProperties.hlsBitrate / 1000.0 : null;

            // The seconds value is divided by 1000 and truncated, so 3450 gives 3.
            listener.onThreeSeconds(
                    properties.playlist.currentIndex,
                    videoProperties.uniqueVideoId,
                    (int) watchedTime,
                    (int) ((videoProperties.isStatic && videoProperties.time != null ? videoProperties.time.current : properties.session.playbackDuration) / 1000f),
                    bitrate,
                    properties.isMuted
            );

            reported = true;
        }
    }

    public interface ThreeSecondListener {
        void onThreeSeconds(int currentItemIndex, String videoId, int videoViewedForInMilliseconds, int watchedInSeconds, Double bitrateKb, boolean muted);
    }
}
