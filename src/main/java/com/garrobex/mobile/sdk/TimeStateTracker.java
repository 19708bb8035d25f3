/*
 * Returns true each time state turns false mid-playback after having been true. Null time or
 * current equal to duration resets it. Example: false, true, false returns false, false, true,
 * since the first false comes before any true.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;

final public class TimeStateTracker {
    public boolean updateTimeState(TimeProperties timeProperties, boolean state) {
        boolean out = false;

        if ( (timeProperties != null) && (timeProperties.current != timeProperties.duration) ) {
            if (state) {
                timeReached = true;
            }
        } else {
            timeReached = false;
            lastState = true;
        }

        if ( (state != lastState) && timeReached ) {
            out = !state;
            lastState = state;
        }

        return out;
    }

    private boolean timeReached = false;
    private boolean lastState = true;
}
