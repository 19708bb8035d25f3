/*
 * Mutable result of loading one URL: a data buffer, a status, the load time and any exception. A
 * new result starts PENDING with a fresh buffer.
 */
package com.garrobex.mobile.sdk;

public final class LoadResult {

    public final String url;
    public DataBuffer buffer;
    public int status;
    public long loadTime;
    public Exception exception;

    public LoadResult(String url) {
        this.url = url;
        this.buffer = new DataBuffer();
        this.status = LoadStatus.PENDING;
    }

    public static final class  LoadStatus {

        /**
         * These are the values for LoadResult.status; the constructor sets PENDING.
         */
        public static final int PENDING = 1;
        public static final int COMPLETE = 2;
        private static final int[] ALL = {PENDING, COMPLETE};

        protected LoadStatus() {

        }

    }

}
