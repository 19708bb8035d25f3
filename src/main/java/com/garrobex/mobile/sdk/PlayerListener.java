/*
 * Callback interface for player updates. In this code PlayerCallbackAdapter calls every method
 * except onAdTimeout, translating view-model callbacks into these calls.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.AdTimeout;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.List;

public interface PlayerListener {

    void onViewportResized(int width, int height);

    void onDurationReceived(long durationMs);

    /**
     * PlayerCallbackAdapter passes true when a video frame becomes visible and false when it goes
     * away.
     */
    void onVideoFrameVisibilityChanged(boolean visible);

    void onSeekPerformed();

    void onAdTimeout(AdTimeout adType);

    void onVideoPositionUpdated(long videoTimeMs);

    void onVideoEnded();

    /**
     * From PlayerCallbackAdapter this receives only CONTENT_ERROR or CONNECTION_ERROR.
     */
    void onError(ErrorState errorState);

    void onVideoBufferUpdated(int percent);

    /**
     * Audio and text track lists arrive together in one call, in the order the view model gives
     * them.
     */
    void onTrackInfoAvailable(List<AudioTrack> audioTracks, List<TextTrack> textTracks);

    void onTextTrackFailed(TextTrack track);

    void onPlaybackFlagUpdated(boolean playing);

    void onHlsBitrateUpdated(long bitrate);

    void onCameraDirectionChanged(double horizontal, double vertical);
}
