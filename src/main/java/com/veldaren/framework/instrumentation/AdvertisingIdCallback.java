/*
 * Receives the advertising identifier once it has been fetched asynchronously.
 */
package com.veldaren.framework.instrumentation;

public interface AdvertisingIdCallback {
    void onAdvertisingIdReady(String advertisingId);
}
