/*
 * Implements TaskScheduler by posting a tick to the Handler every intervalMs. While not paused,
 * each tick adds the interval to elapsedMs and posts the callback the first time elapsedMs reaches
 * targetMs. Pausing stops the count but not the ticking, and stop removes pending ticks so that
 * start takes effect again.
 */
package com.garrobex.mobile.sdk;

import android.os.Handler;

public final class RepeatingTimer implements TaskScheduler {

    Runnable callback;
    Handler handler;
    long intervalMs = 500;
    long targetMs;
    boolean fired;
    long elapsedMs;
    boolean paused;
    private boolean started = false;
    private Runnable tick = new Runnable() {
        @Override
        public final void run() {
            if (!paused) {
                // Time is counted in 500 ms steps, not read from a clock. A 1200 ms target fires
                // on the third tick, at 1500 ms, so firing can be up to one interval late.
                elapsedMs += intervalMs;
                if (elapsedMs >= targetMs && !fired) {
                    handler.post(callback);
                    fired = true;
                }
            }
            // The tick is re-posted whether or not the timer is paused or has already fired, so
            // ticking continues until stop removes it.
            handler.postDelayed(this, intervalMs);
        }
    };

    public RepeatingTimer(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void pause() {
        paused = true;
    }

    @Override
    public final void start(long targetMs, Runnable callback) {
        // Calling start while already started is ignored, so the first target and callback stay in
        // effect.
        if (!started) {
            started = true;
            this.targetMs = targetMs;
            this.callback = callback;
            elapsedMs = 0;
            fired = false;
            handler.post(tick);
        }
    }

    @Override
    public final void resume() {
        paused = false;
    }

    @Override
    public final void stop() {
        started = false;
        // This removes only pending ticks; a callback already posted at 595 is not removed.
        handler.removeCallbacks(tick);
        callback = null;
    }
}
