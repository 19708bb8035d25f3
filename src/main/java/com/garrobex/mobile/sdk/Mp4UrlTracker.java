/*
 * Returns true when an MP4 ad's URL becomes non-null or changes to another non-null value. The URL
 * is stored on every call, whatever the media type, so a null or non-MP4 call moves the comparison
 * base.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.Properties;

final public class Mp4UrlTracker {

    public boolean updateMp4Url(String url, Properties.AdMediaType adMediaType) {
        boolean res = (Properties.AdMediaType.Mp4 == adMediaType &&
                ((currentMp4Url == null && url != null) ||
                (currentMp4Url != null && url != null && !currentMp4Url.equals(url))));
        currentMp4Url = url;
        return res;
    }
    private String currentMp4Url;
}
