/*
 * Int constants for the player's playback state, held in PlayerState.playbackState, which starts
 * at IDLE.
 */
package com.garrobex.mobile.sdk;

public final class PlaybackState {

    public static final int IDLE = 1;
    public static final int PLAYING = 2;
    public static final int COMPLETED = 3;
    private static final int[] ALL = {IDLE, PLAYING, COMPLETED};

    protected PlaybackState() {}
}
