/*
 * Receives the URL-encoded compact JSON string built from tracking values.
 */
package com.veldaren.framework.instrumentation;

public interface MinifiedJsonCallback {
    void onReady(String minifiedJson);
}
