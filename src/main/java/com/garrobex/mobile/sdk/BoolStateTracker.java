/*
 * Returns true only when a known video's playing flag flips to false while the previous seek mode
 * is RELATIVE. Every flip is recorded when the video id is non-null; calls with a null id change
 * nothing.
 */
package com.garrobex.mobile.sdk;

final public class BoolStateTracker {
    public boolean updateBoolState(int previousSeekMode, String prevVideoId, boolean playing) {

        if ( (prevVideoId != null) && (this.playing != playing) ) {
            this.playing = playing;

            if ((PlayerState.SeekMode.RELATIVE == previousSeekMode) && !playing) {
                return true;
            }
        }

        return false;
    }

    private boolean playing;
}
