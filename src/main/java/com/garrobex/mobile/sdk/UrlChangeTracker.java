/*
 * Stores and reports a new non-null url whenever ratio is zero or more. A NaN or negative ratio
 * rejects it, and a null url clears the stored one.
 */
package com.garrobex.mobile.sdk;

final public class UrlChangeTracker {
    public boolean updateUrl(String url, double ratio) {
        if ( url == null ) {
            currentUrl = url;
            return false;
        }

        if ( url.equals(currentUrl) ) {
            return false;
        }

        if ( !(ratio >= 0) ) {
            return false;
        }

        currentUrl = url;
        return true;
    }

    private String currentUrl;
}
