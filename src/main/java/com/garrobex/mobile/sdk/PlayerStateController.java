/*
 * Receives renderer callbacks and writes their results into the PlayerState of the player's
 * playback store, then asks the player to notify its observers. Most handlers set one or two
 * fields and call notifyStateChanged. onTrackInfoAvailable carries earlier failure flags over to
 * the new text tracks. onVideoEnded either pins the position at the end or advances to the next
 * video. onCameraDirectionChanged and onHlsBitrateUpdated do not call notifyStateChanged.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.model.AdTimeout;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Applies renderer callbacks to the playback state and notifies the player.
 */
public final class PlayerStateController implements RendererListener {

    private final Player player;
    private final PlaybackStore state;

    public PlayerStateController(Player player) {
        this.player = player;
        // Keeps the store rather than its PlayerState, so each handler reads the current
        // playerState when it runs.
        this.state = player.playbackStore;
    }

    @Override
    public final void onSeekPerformed() {
        // Clearing seekPosition marks the pending seek as done.
        state.playerState.seekPosition = null;
        player.notifyStateChanged();
    }

    @Override
    public final void onCameraDirectionChanged(double longitude, double latitude) {
        // Forwards straight to the player, without a state-change notification.
        player.setCameraDirection(longitude, latitude);
    }

    @Override
    public final void onVideoBufferUpdated(int bufferedPercentage) {
        // Rejects values outside 0..100 before any state is touched.
        Checks.checkArgument(bufferedPercentage >= 0 && bufferedPercentage <= 100, "bufferedPercentage should be in range 0..100");
        PlayerState state = this.state.playerState;

        if (state.bufferedPercentage != bufferedPercentage) {
            state.bufferedPercentage = bufferedPercentage;
        }

        // Notifies even when the percentage did not change.
        player.notifyStateChanged();
    }

    @Override
    public final void onViewportResized(int width, int height) {
        PlayerState state = this.state.playerState;

        state.videoWidth = width;
        state.videoHeight = height;

        player.notifyStateChanged();
    }

    @Override
    public final void onDurationReceived(long duration) {
        PlayerState state = this.state.playerState;

        // Only the first reported duration creates a PlaybackPosition. Later durations are
        // dropped, so range checks keep using the first value.
        if (state.playbackPosition == null) {
            state.playbackPosition = new PlaybackPosition(duration);

            // The store is told separately, and only when a position is created.
            this.state.notifyChanged();
        }

        player.notifyStateChanged();
    }

    @Override
    public final void onAdTimeout(AdTimeout adTimeout) {

    }

    @Override
    public final void onError(ErrorState errorState) {
        // Keeps only the latest error, replacing any earlier one.
        state.playerState.error = errorState;

        player.notifyStateChanged();
    }

    @Override
    public final void onTextTrackFailed(TextTrack track) {
        List<TextTrack> tracks = state.playerState.textTracks;

        // The stored list is unmodifiable, so the method builds a new list in which the failed
        // track is swapped for a copy marked failed. A track not in the list raises
        // IllegalArgumentException, and no notification is sent.
        if (tracks.contains(track)) {
            List<TextTrack> tracksCopy = new LinkedList<>();

            for (TextTrack t : tracks) {
                tracksCopy.add(t == track ? t.withFailed(true) : t);
            }

            state.playerState.textTracks = Collections.unmodifiableList(tracksCopy);
        } else {
            throw new IllegalArgumentException("Cc track is not in list");
        }

        player.notifyStateChanged();
    }

    @Override
    public final void onTrackInfoAvailable(List<AudioTrack> availableAudioTracks, List<TextTrack> availableTextTracks) {
        state.playerState.audioTracks = Collections.unmodifiableList(availableAudioTracks);

        List<TextTrack> existingTracks = state.playerState.textTracks;
        // mergedTracks is the caller's list itself, changed in place through its iterator, so the
        // argument must support set. Example: if an English track was marked failed earlier and
        // the new list holds an equal English track, that entry becomes a failed copy, so the
        // failure survives the refresh.
        List<TextTrack> mergedTracks = availableTextTracks;

        for (TextTrack textTrack : existingTracks) {

            if (textTrack.isFailed) {
                ListIterator<TextTrack> iterator = mergedTracks.listIterator();

                while (iterator.hasNext()) {
                    TextTrack t = iterator.next();

                    if (textTrack.equals(t)) {
                        iterator.set(t.withFailed(true));
                    }

                }
            }

        }

        state.playerState.textTracks = Collections.unmodifiableList(mergedTracks);

        player.notifyStateChanged();
    }

    @Override
    public final void onPlaybackFlagUpdated(boolean isPlaying) {
        PlayerState state = this.state.playerState;

        state.playing = isPlaying;

        // Adds the time since the last play start to the watched time, then restarts or stops the
        // clock according to the flag.
        state.sessionTracker.updateTime(isPlaying, System.currentTimeMillis());

        player.notifyStateChanged();
    }

    @Override
    public final void onVideoEnded() {
        // With no known duration, nothing moves and observers are only notified.
        if (state.playerState.playbackPosition != null) {
            //Last video in the list: move its position to the end
            if (state.playerState.model.videoModels.size() - 1 == state.playerState.lastVideoIndex) {
                PlaybackPosition playbackPosition = state.playerState.playbackPosition;

                // Example: with duration 30000, current becomes 30000, remaining 0 and progress
                // 1.0.
                playbackPosition.update(playbackPosition.duration, playbackPosition.duration);

                // Clearing autoplay also stops later position updates from moving the position.
                state.playerState.autoplay = false;
            }
            //Playing next video
            else {
                state.playNext();
            }
        }

        player.notifyStateChanged();
    }

    @Override
    public final void onVideoPositionUpdated(long position) {
        PlayerState state = this.state.playerState;

        // Position updates count only while playing, with autoplay on and a known duration.
        if (state.playing && state.autoplay && state.playbackPosition != null) {
            PlaybackPosition playbackPosition = state.playbackPosition;

            //Positions beyond the duration are ignored
            if (position <= playbackPosition.duration) {
                // The guard keeps seekTo from hitting update's range check with a value above the
                // duration.
                playbackPosition.seekTo(position);
            }

            // Watched time advances even when the position itself was out of range.
            state.sessionTracker.updateTime(state.playing, System.currentTimeMillis());

        }

        player.notifyStateChanged();
    }

    @Override
    public final void onVideoFrameVisibilityChanged(boolean muted) {
        state.playerState.muted = muted;

        player.notifyStateChanged();
    }

    @Override
    public final void onHlsBitrateUpdated(long timestamp) {
        // Only records the timestamp; unlike most handlers, it does not notify the player.
        state.playerState.timestamp = timestamp;
    }
}
