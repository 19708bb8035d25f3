/*
 * Reports a finished playback session. When the session id differs from the previous update's, it
 * reports the values remembered from that update; when the current update marks the session
 * completed, it reports the current values. Every update then overwrites the remembered id,
 * progress, duration, index and video id.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

/**
 * Listens to video progress and session ID and reports finished sessions
 * (when the session ID changes or the session is completed)
 */
public final class SessionEndTracker implements PlayerStateObserver {
    private String lastVideoId;
    private String lastSessionId;
    private long lastPlaybackDuration;
    private Integer lastIndex;
    private Double lastProgress;
    private SessionEndListener listener;

    public SessionEndTracker(SessionEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerStateChanged(Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        if (videoProperties == null) return;

        TimeProperties videoTimeProperties = videoProperties.time;

        boolean isSessionCompleted = properties.isSessionCompleted;
        Double progress = videoTimeProperties == null ? null : videoTimeProperties.progress;

        // The first update also enters here, since the remembered id is null, but its remembered
        // duration of 0 blocks the report. Calling equals on the current id requires it to be
        // non-null.
        if (!properties.session.id.equals(lastSessionId) || isSessionCompleted) {
            long playbackDuration = isSessionCompleted ? properties.session.playbackDuration : lastPlaybackDuration;

            // Durations arrive in milliseconds and are reported in seconds, so a remembered 5200
            // becomes 5.2. A session with no playback reports nothing.
            if (playbackDuration > 0) {
                listener.onSessionEnd(
                        isSessionCompleted || lastIndex == null ? properties.playlist.currentIndex : lastIndex,
                        playbackDuration / 1000f,
                        isSessionCompleted ? progress : lastProgress,
                        isSessionCompleted ? videoProperties.uniqueVideoId : lastVideoId
                );
            }
        }

        // Updated only after the check, so a session change is compared with, and reports, the
        // previous update's state.
        lastSessionId = properties.session.id;
        lastProgress = progress;
        lastPlaybackDuration = properties.session.playbackDuration;
        lastIndex = properties.playlist.currentIndex;
        lastVideoId = videoProperties.uniqueVideoId;
    }

    public interface SessionEndListener {
        void onSessionEnd(int currentItemIndex, float playbackDurationInSeconds, Double progress, String videoId);
    }
}
