/*
 * Returns true when playing flips to true for a known video whose previous seek mode is RELATIVE;
 * a flip to false is recorded but returns false. A null video id drops a stored true, so the next
 * start is reported again.
 */
package com.garrobex.mobile.sdk;

final public class PlaybackStateTracker {
    public boolean updatePlaybackState(int previousSeekMode, String prevVideoId, boolean playing) {
        if ( (prevVideoId == null) && this.playing ) {
            this.playing = false;
        }

        if ( (prevVideoId != null) && (PlayerState.SeekMode.RELATIVE == previousSeekMode) ) {
            if ( this.playing != playing ) {
                this.playing = playing;
                return playing;
            }
        }

        return false;
    }

    private boolean playing;
}
