/*
 * Allows an ad at most once per showing, based on a Stopwatch that is stopped at each call and
 * restarted when the view is initialized. A null showRatioStart ends the showing and resets the
 * stopwatch.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.AdTimeout;

final public class TimeoutTracker {
    public boolean evaluate(long nowMs, Double showRatioStart, boolean viewInitialized, boolean viewHasShadow, AdTimeout timeout, boolean allowPlay) {
        if (showRatioStart == null) {
            if (started) {
                started = false;
                accumulator.reset();
            }
            return false;
        }

        accumulator.stop(nowMs);

        boolean mustAllow = false;
        // Checked only while not started and once the stopwatch reports elapsed time above zero.
        // Any one of the four conditions then starts the showing and returns true for this call
        // only.
        if (!started && accumulator.elapsed > 0) {
            if (viewHasShadow || showRatioStart == 1 || timeout == AdTimeout.MAX_SHOW_TIME_TIMEOUT || allowPlay) {
                started = true;
                mustAllow = true;
            }
        }

        // Restarted after the check, so the next call measures from this nowMs.
        if (viewInitialized) {
            accumulator.start(nowMs);
        }

        return mustAllow;
    }

    public Stopwatch accumulator = new Stopwatch();
    private boolean started = false;
}
