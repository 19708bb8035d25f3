/*
 * Plain mutable holder of an ad's descriptive fields and URLs. When an ad is shown,
 * AdPlaybackController copies each field into a new DataBuffer.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.annotations.PrivateApi;

@PrivateApi final public class AdDetails {

    public String adId;
    public String adTitle;
    public String imageUrl;
    public String clickUrl;
    public String mediaUrl;
    public String type = "";
    public String description;
    public String trackingUrl;
}
