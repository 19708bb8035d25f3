/*
 * Records the wall-clock time at construction and reports the milliseconds elapsed since then as a
 * decimal string.
 */
package com.garrobex.mobile.sdk;

public final class ElapsedTimer {

    private long startTimeMillis;

    public ElapsedTimer() {
        startTimeMillis = System.currentTimeMillis();
    }

    public final String elapsedText() {
        return String.valueOf(System.currentTimeMillis() - startTimeMillis);
    }
}
