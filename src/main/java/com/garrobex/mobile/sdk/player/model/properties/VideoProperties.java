/*
 * Mutable state of the current video, covering tracks, ad cue points, capability and playback
 * flags, timing and the VideoModel being played. It is read through PlaylistItemProperties by
 * listeners such as VideoPlaybackListener.
 */
package com.garrobex.mobile.sdk.player.model.properties;

import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.ExternalSubtitle;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VideoProperties {

    public final List<ExternalSubtitle> externalSubtitles = new ArrayList<>();
    public final List<TextTrack> textTrackList = new ArrayList<>();
    public final List<AudioTrack> audioTrackList = new ArrayList<>();
    /**
     * Held as a set, so a cue time added twice is kept once.
     */
    public final Set<Double> adCues = new HashSet<>();
    /**
     * Starts empty rather than null.
     */
    public String url = "";
    public String thumbnailUrl;
    public String renderer;
    public boolean canBePlayed;
    public boolean canBePaused;
    public boolean canBeSeek;
    public boolean isStatic;
    public boolean isLive;
    public boolean isFinished;
    public boolean isLoading;
    public boolean isPaused;
    public boolean isPlaying;
    public boolean isSeeking;
    public boolean isBuffering;
    public boolean isFrameVisible;
    public boolean isBrandedContentAdClicked;
    public boolean isVideoStreamPlaying;
    public boolean canBeReplayed;
    public boolean isScreenCastingEnabled;
    public boolean preferAccessibilityCcStyle;
    public int bufferedPercentage;
    public long hlsBitrate;
    /**
     * May be null; VideoPlaybackListener then clears its remembered quartile.
     */
    public TimeProperties time;
    public TextTrack selectedTextTrack;
    public AudioTrack selectedAudioTrack;
    public String title;
    /**
     * Placeholder model with an empty URL, so listeners always receive a non-null model.
     */
    public VideoModel model = new VideoModel("", null, false);
    public String advertisementText;
    public String advertisementClickUrl;
    public Type type = Type.UNKNOWN;


    public enum Type {
        UNKNOWN, LIVE, STATIC
    }

    /**
     * Gives renderer a fixed default identifier, so it is non-null until it is overwritten.
     */
    public VideoProperties() {
        String UNKNOWN_RENDERER_TYPE = "com.onemobilesdk.videorenderer.flat@2.21";
        this.renderer = UNKNOWN_RENDERER_TYPE;
    }

    /**
     * Starts empty rather than null.
     */
    public String uniqueVideoId = "";
}
