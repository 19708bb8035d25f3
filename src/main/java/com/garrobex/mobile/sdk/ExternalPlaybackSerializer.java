/*
 * Serializes a Label as an EXTERNAL_PLAYBACK_TRIGGERED JSON event, parsing the label's text into
 * the context object.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class ExternalPlaybackSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        final Label data = (Label) ad;

        JSONObject json = new JSONObject();
        json.put("context", new JSONObject(data.text));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "EXTERNAL_PLAYBACK_TRIGGERED");

        JSONObject value = new JSONObject();

        // The value object is always empty, but the key is still written, keeping the type and
        // value layout that the other serializers use.
        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
