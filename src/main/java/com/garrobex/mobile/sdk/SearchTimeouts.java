/*
 * Holds three ordered search timeouts with a Handler, and exposes one Runnable per timeout that
 * forwards to the current TimeoutListener. The constructor enforces 0 <= softTimeout <=
 * hardTimeout <= maxSearchTime; the tasks are not posted here.
 */
package com.garrobex.mobile.sdk;

import android.os.Handler;

public final class SearchTimeouts {

    public final long softTimeout;
    public final long hardTimeout;
    public final long maxSearchTime;
    public final Handler handler;
    /**
     * Each task reads this field when it runs rather than when it is created, so the listener can
     * be set or cleared after construction; while it is null the tasks do nothing.
     */
    public TimeoutListener listener;

    public SearchTimeouts(long softTimeout, long hardTimeout, long maxSearchTime,
                          Handler handler) {

        Preconditions2.checkArgument(softTimeout >= 0, "Soft timeout can not be negative");
        Preconditions2.checkArgument(hardTimeout >= 0, "Hard timeout can not be negative");
        Preconditions2.checkArgument(maxSearchTime >= 0, "Max search time can not be negative");
        // Example: (5, 10, 20) passes every check, while (10, 5, 20) fails the hard-versus-soft
        // check even though each value is non-negative.
        Preconditions2.checkArgument(hardTimeout >= softTimeout, "Hard timeout can not be less then soft timeout");
        Preconditions2.checkArgument(maxSearchTime >= hardTimeout, "Max search time can not be less then hard timeout");

        this.handler = handler;
        this.softTimeout = softTimeout;
        this.hardTimeout = hardTimeout;
        this.maxSearchTime = maxSearchTime;
    }

    public interface TimeoutListener {
        void onSoftTimeout();

        void onHardTimeout();

        void onMaxSearchTime();
    }

    public final Runnable softTimeoutTask = new Runnable() {
        @Override
        public void run() {
            TimeoutListener listener = SearchTimeouts.this.listener;
            if (listener != null) {
                listener.onSoftTimeout();
            }
        }
    };
    public final Runnable hardTimeoutTask = new Runnable() {
        @Override
        public void run() {

            TimeoutListener listener = SearchTimeouts.this.listener;
            if (listener != null) {
                listener.onHardTimeout();
            }
        }
    };
    public final Runnable maxSearchTask = new Runnable() {
        @Override
        public void run() {
            TimeoutListener listener = SearchTimeouts.this.listener;
            if (listener != null) {
                listener.onMaxSearchTime();
            }
        }
    };
}
