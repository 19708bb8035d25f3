/*
 * Public mutable counters, timestamps, label and flag, all zero, null or false at construction.
 */
package com.garrobex.mobile.sdk;

final public class PlaybackCounters {
    public PlaybackCounters() {
        count = 0;
        startCount = 0;
        startTime = 0;
        endTime = 0;
        label = null;
        finished = false;
    }

    /**
     * Only startCount changes; count is left to callers.
     */
    public void incrementCount() {
        ++startCount;
    }

    public int count, startCount;
    public boolean finished;
    public String label;
    public long startTime, endTime;
}
