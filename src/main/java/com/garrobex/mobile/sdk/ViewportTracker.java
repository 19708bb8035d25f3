/*
 * Remembers the session id it last reported for. Each update compares that id with the current one
 * and, while the stream plays with no ad URL, reports and stores the new id.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.model.properties.ViewportProperties;

/**
 * Reports the viewport size once per session, when the video stream plays without an ad
 * and the viewport has a size.
 */
public final class ViewportTracker implements PlayerStateObserver {
    /**
     * Set only after a report, so a session whose viewport is still 0 by 0 is retried on each
     * later update.
     */
    private String sessionId;
    private ViewportListener listener;

    public ViewportTracker(ViewportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerStateChanged(Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        if (videoProperties == null) return;

        // Calling equals on the current id requires it to be non-null.
        if (!properties.session.id.equals(sessionId)
                && videoProperties.isVideoStreamPlaying
                && properties.ad.url == null) {
            ViewportProperties viewportProperties = properties.viewport;
            // One non-zero side is enough, so width 0 with height 320 is reported.
            if (viewportProperties.width != 0 || viewportProperties.height != 0) {
                sessionId = properties.session.id;
                listener.onViewport(
                        properties.playlist.currentIndex,
                        viewportProperties.width,
                        viewportProperties.height,
                        videoProperties.uniqueVideoId);
            }
        }
    }

    public interface ViewportListener {
        void onViewport(int currentItemIndex, int width, int height, String videoId);
    }
}
