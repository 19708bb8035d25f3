/*
 * Mutable record of one ad request for a source, identified by a random UUID and starting in IDLE;
 * AdWaterfall reads IDLE as pending and any other state as success only if ad is set.
 */
package com.garrobex.mobile.sdk;

import java.util.UUID;

public final class AdResult<Ad, Source> {
    public final String requestId;
    public final Source source;
    public long loadTime;
    public Ad ad;
    public int state;
    public Exception error;
    public int retries;

    public AdResult(Source source) {

        this.state = ResultState.IDLE;
        this.requestId = UUID.randomUUID().toString();
        this.source = source;
    }

    public static final class ResultState {
        public static final int IDLE = 1;
        public static final int DONE = 2;
        private static final int[] VALUES = {IDLE, DONE};

        protected ResultState() {
        }
    }
}
