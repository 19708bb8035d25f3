/*
 * Stores url and returns true only when it differs from the stored one and both width and height
 * are positive. url must be non-null, and a rejected size leaves the stored url unchanged.
 */
package com.garrobex.mobile.sdk;

final public class NonEmptyUrlTracker {
    public boolean setUrlIfPositive(String url, int width, int height) {
        if (url.equals(cachedUrl)) return false;

        boolean hasPositiveMeasurement = width > 0 && height > 0;
        if (!hasPositiveMeasurement) return false;

        cachedUrl = url;
        return true;
    }

    private String cachedUrl;
}
