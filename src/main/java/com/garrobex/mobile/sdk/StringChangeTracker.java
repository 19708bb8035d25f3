/*
 * Stores a new non-null url and returns true only when ratio is exactly 1. A null url clears the
 * stored one, so the next url counts as new. A differing url at any other ratio is neither stored
 * nor reported.
 */
package com.garrobex.mobile.sdk;

final public class StringChangeTracker {
    public boolean setUrlIfChanged(String url, double ratio) {
        if ( url == null ) {
            currentUrl = url;
            return false;
        }

        if ( url.equals(currentUrl) ) {
            return false;
        }

        if ( ratio == 1 ) {
            currentUrl = url;
            return true;
        }

        return false;
    }

    private String currentUrl;
}
