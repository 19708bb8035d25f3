/*
 * Receives the collected tracking parameters as a key-to-value string map.
 */
package com.veldaren.framework.instrumentation;

import java.util.Map;

public interface DataMapCallback {
    void onReady(Map<String, String> dataMap);
}
