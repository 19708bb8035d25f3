package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

/**
 * Listens to video progress and reports changes in video quartiles.
 * In case if video progress has played from more than one quartile, i.e. from 2 to 4,
 * this class will report all quartiles in between, i.e. "3" and "4".
 */
public final class QuartileTracker implements PlayerStateObserver {
    private int lastQuartile = 0;
    private String sessionId;
    private QuartileListener listener;

    public QuartileTracker(QuartileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerStateChanged(Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        if (videoProperties == null) return;

        // A new session id clears the latch and the count, so each session starts again from
        // quartile 1.
        if (!properties.session.id.equals(sessionId)) {
            sessionId = null;
            lastQuartile = 0;
        }

        // The session is latched only once the stream plays, so quartiles reached before playback
        // are not reported.
        if (videoProperties.isVideoStreamPlaying && sessionId == null) {
            sessionId = properties.session.id;
        }

        TimeProperties timeProperties = videoProperties.time;

        // Only static videos with time data report, and never a quartile at or below the last one
        // sent; seeking back sends nothing.
        if (timeProperties == null
                || sessionId == null
                || !videoProperties.isStatic
                || timeProperties.quartile <= lastQuartile) {
            return;
        }

        // Every skipped quartile is sent in order, e.g. last 1 and now 4 sends 2, 3 and 4.
        for (int i = lastQuartile + 1; i <= timeProperties.quartile; i++) {
            listener.onQuartile(properties.playlist.currentIndex, i, videoProperties.uniqueVideoId);
        }

        lastQuartile = timeProperties.quartile;
    }

    public interface QuartileListener {
        void onQuartile(int currentItemIndex, int quartile, String videoId);
    }
}
