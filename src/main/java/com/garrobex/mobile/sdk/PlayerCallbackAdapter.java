/*
 * Adapts the video view model's callback interface to a PlayerListener, forwarding each callback
 * to the matching listener method. Most calls pass their arguments through unchanged. Frame
 * visible and frame gone collapse into one visibility method with true or false, and the view
 * model's error kinds are mapped onto ErrorState values. PlayerListener.onAdTimeout has no
 * counterpart here, so this adapter never calls it.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;
import com.garrobex.mobile.sdk.renderer.viewmodel.VideoVM;

import java.util.List;

public final class PlayerCallbackAdapter implements VideoVM.Callbacks {

    /**
     * Receives every forwarded call; a null listener makes each callback throw
     * NullPointerException.
     */
    private final PlayerListener listener;

    public PlayerCallbackAdapter(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onDurationReceived(long duration) {
        listener.onDurationReceived(duration);
    }

    @Override
    public final void onSeekPerformed() {
        listener.onSeekPerformed();
    }

    @Override
    public final void onTrackInfoAvailable(List<AudioTrack> audioTracks, List<TextTrack> subtitles) {
        listener.onTrackInfoAvailable(audioTracks, subtitles);
    }

    @Override
    public final void onVideoFrameVisible() {
        // Visibility is carried as a boolean, so the listener sees true here and false from
        // onVideoFrameGone.
        listener.onVideoFrameVisibilityChanged(true);
    }

    @Override
    public final void onVideoFrameGone() {
        listener.onVideoFrameVisibilityChanged(false);
    }

    @Override
    public final void onViewportResized(int width, int height) {
        listener.onViewportResized(width, height);
    }

    @Override
    public final void onVideoPositionUpdated(long position) {
        listener.onVideoPositionUpdated(position);
    }

    @Override
    public final void onErrorOccurred(VideoVM.Callbacks.Error error) {
        // Only CONTENT and CONNECTION are translated, to CONTENT_ERROR and CONNECTION_ERROR. Any
        // other constant matches no case and the listener is not called, and a null error throws
        // NullPointerException from the switch.
        switch (error) {
            case CONTENT:
                listener.onError(ErrorState.CONTENT_ERROR);
                break;

            case CONNECTION:
                listener.onError(ErrorState.CONNECTION_ERROR);
                break;
        }
    }

    @Override
    public final void onVideoBufferUpdated(int percent) {
        listener.onVideoBufferUpdated(percent);
    }

    @Override
    public final void onVideoEnded() {
        listener.onVideoEnded();
    }

    @Override
    public final void onVideoPlaybackFlagUpdated(boolean playing) {
        // The view model's playback flag is forwarded under the listener's shorter method name,
        // with the value unchanged.
        listener.onPlaybackFlagUpdated(playing);
    }

    @Override
    public final void onTextTrackFailed(TextTrack textTrack) {
        listener.onTextTrackFailed(textTrack);
    }

    @Override
    public final void onHlsBitrateUpdated(long bitrate) {
        // The bitrate is passed on as given, with no unit conversion.
        listener.onHlsBitrateUpdated(bitrate);
    }

    @Override
    public final void onCameraDirectionChanged(double horizontal, double vertical) {
        // Both angles are passed through unchanged; no normalization from AngleUtils is applied on
        // this path.
        listener.onCameraDirectionChanged(horizontal, vertical);
    }
}
