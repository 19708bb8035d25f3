/*
 * Mutable snapshot of the whole player state that VideoPlaybackListener reads. It holds top-level
 * flags plus fixed sub-objects for the playlist, the current item, ads, camera, viewport and
 * session.
 */
package com.garrobex.mobile.sdk.player.model.properties;

import com.garrobex.mobile.sdk.player.model.ErrorState;

public final class Properties {

    /**
     * Defaults to MP4 ads, foreground and the content view until these fields are changed.
     */
    public AdMediaType adMediaType   = AdMediaType.Mp4;
    public boolean isMuted;
    public boolean shouldPlay;
    public boolean isAutoplay;
    public boolean isCasting;
    public boolean isOnForeground    = true;
    public boolean isPlaybackStarted;
    public boolean isSessionCompleted;
    public ErrorState errorState;
    public ViewState viewState = ViewState.Content;

    /**
     * The sub-objects are final and created eagerly, so readers never see them null; only their
     * contents change.
     */
    public final PlaylistProperties playlist           = new PlaylistProperties();
    public final PlaylistItemProperties playlistItem   = new PlaylistItemProperties();
    public final AdProperties ad                       = new AdProperties();
    public final VpaidAdProperties vpaidAd             = new VpaidAdProperties();
    public final CameraProperties camera               = new CameraProperties();
    public final ViewportProperties viewport           = new ViewportProperties();
    public final SessionProperties session             = new SessionProperties();

    public enum AdMediaType {
        Mp4, Vpaid
    }

    public enum ViewState {
        Content, Ad
    }
}
