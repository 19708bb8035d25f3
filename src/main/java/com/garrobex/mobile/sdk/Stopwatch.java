/*
 * Accumulates time between start and stop in elapsed, with a startTime of 0 meaning stopped.
 * start(1000) then stop(1500) adds 500, and repeated starts keep the first time.
 */
package com.garrobex.mobile.sdk;

public final class Stopwatch {
    public long elapsed;
    private long startTime;

    public Stopwatch() {
        reset();
    }

    public void reset() {
        this.elapsed = 0;
        this.startTime = 0;
    }

    public void start(long currentTime) {
        if (this.startTime == 0) {
            this.startTime = currentTime;
        }
    }

    public void stop(long currentTime) {
        if (this.startTime != 0) {
            this.elapsed += currentTime - startTime;
            this.startTime = 0;
        }
    }
}
