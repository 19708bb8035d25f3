/*
 * Serializes an ErrorReport as a PLAYBACK_ERROR JSON event. Its source is parsed into the context
 * object, and its error's enum name and its message are written under value.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class PlaybackErrorSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        final ErrorReport pe = (ErrorReport) ad;

        JSONObject json = new JSONObject();
        json.put("context", new JSONObject(pe.source));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "PLAYBACK_ERROR");

        JSONObject value = new JSONObject();
        // The enum constant's name is used, for example CONTENT_ERROR; a null error throws
        // NullPointerException here.
        value.put("errorState", pe.error.name());
        value.put("propsAsString", pe.message);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
