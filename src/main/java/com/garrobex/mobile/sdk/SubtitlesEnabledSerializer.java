/*
 * Serializes a StringFlag as a SUBTITLES_ENABLED JSON event, parsing its name into the context
 * object.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class SubtitlesEnabledSerializer implements Serializer {

    @Override
    public final String serialize(Object data) throws Exception {

        StringFlag pe = (StringFlag) data;

        JSONObject json = new JSONObject();
        json.put("context", new JSONObject(pe.name));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "SUBTITLES_ENABLED");

        JSONObject value = new JSONObject();
        // The flag picks the reported type: true is sent as EXTERNAL and false as INTERNAL.
        value.put("subtitlesType", pe.enabled ? "EXTERNAL" : "INTERNAL");

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
