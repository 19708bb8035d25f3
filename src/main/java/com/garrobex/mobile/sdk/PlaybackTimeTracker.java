/*
 * Returns true each time state turns true again mid-playback after having been true and then
 * false. Null time or current equal to duration resets it. Example: true, false, true returns
 * false, false, true.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;

final public class PlaybackTimeTracker {
    public boolean updateTimeStateChanged(TimeProperties properties, boolean state) {
        if ( (properties == null) || (properties.current == properties.duration) ) {
            timeReached = false;
            lastState = true;
        } else if (state) {
            timeReached = true;
        }

        if ( (state == lastState) || !timeReached) {
            return false;
        }

        lastState = state;
        return state;
    }

    private boolean timeReached = false;
    private boolean lastState = true;
}
