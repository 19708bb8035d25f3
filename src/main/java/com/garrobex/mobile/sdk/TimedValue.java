/*
 * Immutable pair of a string value and a long timestamp, both set once.
 */
package com.garrobex.mobile.sdk;

/**
 * A string-timestamp pair.
 * 
 */
public final class TimedValue {

    public final String value;
    public final long timestamp;

    public TimedValue(String value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
