/*
 * Sends tracking requests either as a full URL or as a base plus query.
 */
package com.garrobex.mobile.sdk;

public interface TrackingSender {
    void trackUrl(String url);

    void trackPath(String path, String query);
}
