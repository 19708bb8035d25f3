/*
 * Describes a tracked app's identifiers, name and privacy terms link; publisher, sub ID and
 * placement default to empty strings, and the advertising ID arrives through a callback.
 */
package com.veldaren.framework.instrumentation;

public abstract class Product {
    public abstract String getProductId();
    public abstract String getAdMobPublisherId();
    public String getPublisherId() {
        return "";
    }
    public String getSubId() {
        return "";
    }
    public abstract String getAppName();
    public abstract String getPrivacyTermsUrl();
    public String getPlacement() {
        return "";
    }

    public abstract void getAdvertisingId(AdvertisingIdCallback callback);
}
