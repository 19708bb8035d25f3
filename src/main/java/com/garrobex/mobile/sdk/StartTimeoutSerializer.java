/*
 * Serializes a StringPair as a START_TIMEOUT_REACHED JSON event. The first string is parsed into
 * the context object and the second is written as rid.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class StartTimeoutSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        StringPair pair = (StringPair) ad;

        JSONObject json = new JSONObject();
        // A first string that is not JSON object text makes serialize throw JSONException.
        json.put("context", new JSONObject(pair.first));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "START_TIMEOUT_REACHED");

        JSONObject value = new JSONObject();
        value.put("rid", pair.second);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
