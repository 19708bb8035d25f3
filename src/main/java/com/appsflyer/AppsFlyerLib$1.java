/*
 * Callback that merges a received key/value map into the map it was built with, stores the result
 * as JSON under "deeplinkAttribution" and hands it to AppsFlyerLib.access$6400. On an error string
 * it stores the unmerged map and reports the message to the static listener.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.b {
    private WeakReference contextRef;
    private Map attributionData;
    private AppsFlyerLib lib;

    AppsFlyerLib$1(AppsFlyerLib appsFlyerLib, Map map, WeakReference obj) {
        this.lib = appsFlyerLib;
        this.attributionData = map;
        this.contextRef = obj;
    }

    // Success callback: merges the received data and reports it
    @Override
    public final void ॱ(Map<String, String> map) {
        // Keys already present are overwritten by the received values.
        for (String str : map.keySet()) {
            this.attributionData.put(str, map.get(str));
        }
        saveAttribution(this.attributionData);
        AppsFlyerLib.access$6400(this.attributionData);
    }

    // Error callback
    @Override
    public final void ॱ(String str) {
        // If the static listener field is null, the error is dropped and nothing is saved.
        if (AppsFlyerLib.ˏॱ != null) {
            saveAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(str);
        }
    }

    private void saveAttribution(Map<String, String> map) {
        // Once the weakly held context has been collected, nothing is stored.
        if (this.contextRef.get() != null) {
            String jSONObject = new JSONObject(map).toString();
            AppsFlyerLib.access$4700((Context) this.contextRef.get(), "deeplinkAttribution", jSONObject);
        }
    }
}
