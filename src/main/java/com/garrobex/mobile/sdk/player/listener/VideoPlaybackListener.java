/*
 * Converts the stream of whole-player state snapshots into discrete per-video events. It does this
 * by remembering the previous loading, playing, playlist index, error and quartile values and
 * firing an abstract hook only when one of them changes. Subclasses implement the hooks, while
 * onPlayerStateChanged is final so that this change tracking cannot be bypassed. Snapshots without
 * a video are ignored entirely.
 */
package com.garrobex.mobile.sdk.player.listener;

import com.garrobex.mobile.sdk.annotations.PublicApi;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

@PublicApi
public abstract class VideoPlaybackListener implements PlayerStateObserver {
    /**
     * Boxed fields use null to mean no snapshot seen yet, so the first snapshot always fires a
     * loading and a play-state event.
     */
    private Boolean wasLoading;
    private Boolean wasPlaying;
    private Integer lastPlaylistIndex;
    /**
     * Set when onVideoStarted fires and cleared on onVideoEnded, which separates a first start
     * from a resume.
     */
    private boolean playbackStarted;
    private Integer lastQuartile;
    private ErrorState lastErrorState;

    /** Called when video start buffering. Can be called more than one time per video */
    public abstract void onVideoLoadingStarted(VideoModel videoModel);

    /** Called when video stop buffering. Can be called more than one time per video */
    public abstract void onVideoLoadingEnded(VideoModel videoModel);

    /** Called at the moment of start actual playback. Will be called exactly one time per video */
    public abstract void onVideoStarted(VideoModel videoModel);

    /** Called every time when player resume video */
    public abstract void onVideoPlay(VideoModel videoModel);

    /** Called every time when player is paused */
    public abstract void onVideoPause(VideoModel videoModel);

    /** Called when video quartile is played during playback */
    public abstract void onVideoQuartilePlayed(VideoModel videoModel, Quartile quartile);

    /** Called only when playback is ended. Will be called exactly one time per video */
    public abstract void onVideoEnded(VideoModel videoModel);

    /** Called when player is fail with any error. See ErrorState for more details */
    public abstract void onPlaybackError(VideoModel videoModel, ErrorState errorState);

    public enum Quartile {
        FIRST, SECOND, THIRD, FORTH, UNKNOWN;

        /**
         * Maps a zero-based index to a quartile, so 0 gives FIRST and 3 gives FORTH; any other
         * value, such as 4 or -1, gives UNKNOWN.
         */
        public static Quartile valueOf(int value) {
            switch (value) {
                case 0: {
                    return FIRST;
                }
                case 1: {
                    return SECOND;
                }
                case 2: {
                    return THIRD;
                }
                case 3: {
                    return FORTH;
                }
                default: {
                    return UNKNOWN;
                }
            }
        }
    }

    @Override
    public final void onPlayerStateChanged(Properties properties) {
        if (properties.playlistItem.video != null) {
            VideoProperties videoProperties = properties.playlistItem.video;

            // Buffering counts as loading, so a switch between loading and buffering fires no
            // event.
            boolean isLoading = videoProperties.isLoading || videoProperties.isBuffering;
            VideoModel videoModel = videoProperties.model;

            if (wasLoading == null || wasLoading != isLoading) {
                if (isLoading) {
                    onVideoLoadingStarted(videoModel);
                } else {
                    onVideoLoadingEnded(videoModel);
                }
            }

            wasLoading = isLoading;
        }

        if (properties.playlistItem.video != null) {
            VideoProperties videoProperties = properties.playlistItem.video;
            VideoModel videoModel = videoProperties.model;
            ErrorState errorState = properties.errorState;
            boolean isPlaying = videoProperties.isPlaying;
            int index = properties.playlist.currentIndex;

            // A different currentIndex from the last snapshot means the item changed; the first
            // snapshot also counts as a change.
            boolean playlistItemChanged = lastPlaylistIndex == null || lastPlaylistIndex != index;

            if (wasPlaying == null || wasPlaying != isPlaying) {
                if (isPlaying) {
                    if (playbackStarted) {
                        onVideoPlay(videoModel);
                    } else {
                        playbackStarted = true;
                        onVideoStarted(videoProperties.model);
                    }
                } else {
                    // Stopping on the same, unfinished item is a pause; stopping after a finish or
                    // an index change is an end, and it resets playbackStarted so the next item
                    // fires onVideoStarted.
                    if (!playlistItemChanged && !videoProperties.isFinished) {
                        onVideoPause(videoModel);
                    } else {
                        playbackStarted = false;
                        onVideoEnded(videoModel);
                    }
                }
            }

            // Fires for any non-null error state that differs by reference from the previous one,
            // so a repeated identical object does not fire twice.
            if ((lastErrorState == null && errorState != null) || lastErrorState != errorState && errorState != null) {
                onPlaybackError(videoModel, errorState);
            }

            // Stored only after the comparisons above, so each snapshot is compared against the
            // one before it.
            lastPlaylistIndex = index;
            wasPlaying = isPlaying;
            lastErrorState = errorState;
        }

        // Quartile events are tracked only for static videos.
        if (properties.playlistItem.video != null && properties.playlistItem.video.isStatic) {
            VideoProperties videoProperties = properties.playlistItem.video;
            TimeProperties timeProperties = videoProperties.time;
            if (timeProperties != null) {
                int quartile = timeProperties.quartile;
                // A quartile fires only when the value changes; an UNKNOWN value is still
                // remembered but not reported.
                if (lastQuartile == null || lastQuartile != quartile) {
                    VideoModel videoModel = videoProperties.model;
                    Quartile quartileFromInt = Quartile.valueOf(timeProperties.quartile);
                    if (quartileFromInt != Quartile.UNKNOWN) {
                        onVideoQuartilePlayed(videoModel, quartileFromInt);
                    }
                }
                lastQuartile = quartile;
            } else {
                // Without time data the quartile is forgotten, so the next reading fires again
                // even if it repeats the old value.
                lastQuartile = null;
            }
        }

    }

}
