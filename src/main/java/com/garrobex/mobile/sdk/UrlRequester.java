/*
 * Turns tracking calls into GET requests on the shared HTTP queue. An empty URL, base or query
 * sends nothing, and a path call joins base and query with a slash, so "B" and "q.gif?a=1" request
 * "B/q.gif?a=1".
 */
package com.garrobex.mobile.sdk;

import android.text.TextUtils;

public final class UrlRequester implements TrackingSender {
    private final HttpRequester requestQueue;
    /**
     * One parser and one error callback instance serve every request this sender makes.
     */
    private final Parser<Void> successListener = new NullDeserializer();
    private final Callback2<Void> errorListener = new NoOpListener();

    public UrlRequester(HttpRequester requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Sends the full URL without any modifications
     * @param fullUrl Full tracking URL
     */
    @Override
    public void trackUrl(String fullUrl) {
        if (TextUtils.isEmpty(fullUrl)) return;

        requestQueue.get(fullUrl, successListener, errorListener);
    }

    @Override
    public void trackPath(String base, String query) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(base)) return;

        requestQueue.get(base + "/" + query, successListener, errorListener);
    }
}
