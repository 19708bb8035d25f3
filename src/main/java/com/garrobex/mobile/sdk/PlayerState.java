/*
 * Mutable state of one player: playback flags, position, display and seek modes, track lists, ad
 * data and error. The constructor sets the defaults (enabled, ABSOLUTE seek, NORMAL display, IDLE)
 * and copies the model's autoplay setting into both autoplay fields. Afterwards
 * PlayerStateController changes the fields in response to renderer callbacks. The track lists
 * start as empty unmodifiable lists, so code that wants to change them must assign new lists
 * rather than edit them.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.AdInfo;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.PlayerModel;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class PlayerState {
    
    public final CoordinatePair queue;

    /**
     * Int constants for seekMode. values returns a clone, so callers cannot change the shared
     * array.
     */
    public static final class  SeekMode {

        public static final int ABSOLUTE = 1;
        public static final int RELATIVE = 2;
        private static final int[] ALL = {ABSOLUTE, RELATIVE};

        public static int[] values() {
            return ALL.clone();
        }

        protected SeekMode() {

        }
    }

    /**
     * Int constants for displayMode, with the same copy-returning values method as SeekMode.
     */
    public static final class DisplayMode {
        public static final int NORMAL = 1;
        public static final int FULLSCREEN = 2;
        private static final int[] ALL = {NORMAL, FULLSCREEN};

        public static int[] values() {
            return ALL.clone();
        }

        protected DisplayMode() {

        }
    }

    public boolean enabled;
    public int seekMode;
    public int displayMode;
    public final PlayerSnapshot cache;
    public final AdData adData;
    public final AdSlotInfo settings;

    /**
     * @see PlaybackState
     */
    public int playbackState;

    public String url;
    /**
     * Null when no seek is pending. PlayerStateController clears it once the renderer reports that
     * the seek was performed.
     */
    public Double seekPosition;
    public Double volume;
    public final PlayerModel model;
    public boolean started;
    /**
     * Starts as the model's autoplay setting and is cleared when the last video ends. Position
     * updates are ignored while it is false.
     */
    public boolean autoplay;
    /**
     * Also copied from the model, but PlayerStateController never changes it, so it keeps the
     * initial setting after autoplay is cleared.
     */
    public boolean autoplayOn;
    public boolean playing;
    public boolean ended;
    public boolean ready;
    public boolean muted;
    public boolean finished;
    public boolean buffering;
    public final ViewSession sessionTracker = new ViewSession();
    public int bufferedPercentage;
    public int videoWidth;
    public int videoHeight;
    /**
     * Compared with the model's video count to decide whether an ended video was the last one.
     */
    public int lastVideoIndex;
    /**
     * Null until the renderer first reports a duration. Position and end handling skip their
     * updates while it is null.
     */
    public PlaybackPosition playbackPosition;
    public ErrorState error;
    public AdInfo currentAd = new AdInfo(0L, "");
    public final LinkedList<AdInfo> adHistory = new LinkedList<>();
    /**
     * Unmodifiable, so any update replaces the whole list.
     */
    public List<TextTrack> textTracks = Collections.unmodifiableList(Collections.<TextTrack>emptyList());
    public List<AudioTrack> audioTracks = Collections.unmodifiableList(Collections.<AudioTrack>emptyList());
    public long timestamp;

    public PlayerState(PlayerModel model, String url) {
        this.enabled = true;
        this.seekMode = SeekMode.ABSOLUTE;
        this.displayMode = DisplayMode.NORMAL;
        this.model = model;
        this.autoplay = model.isAutoplayOn;
        this.url = url;
        this.queue = new CoordinatePair();
        this.cache = new PlayerSnapshot();
        this.adData = new AdData();
        this.settings = new AdSlotInfo();
        this.playbackState = PlaybackState.IDLE;
        this.autoplayOn = model.isAutoplayOn;
    }
}
