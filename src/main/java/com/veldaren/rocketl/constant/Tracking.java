/*
 * Holds event-name constants grouped by feature in nested classes that cannot be instantiated.
 */
package com.veldaren.rocketl.constant;

/**
 * Names of tracked events.
 */
public final class Tracking {
    private Tracking() {
    }

    public static final class RateUs {
        public static final String RATE_US_DIALOG_SHOWN = "rate_us_dialog_shown";

        private RateUs() {
        }
    }
}
