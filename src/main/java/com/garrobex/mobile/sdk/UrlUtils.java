/*
 * Parses a string into a URL, returning null instead of throwing when the text is malformed.
 */
package com.garrobex.mobile.sdk;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {

    public static URL toUrl(String urlStr) {
        try {
            return new URL(urlStr);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
