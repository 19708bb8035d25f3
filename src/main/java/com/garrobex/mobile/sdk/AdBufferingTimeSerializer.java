/*
 * Turns a TimedValue into a JSON string shaped
 * {"context":{...},"data":{"type":"AD_BUFFERING_TIME","value":{"time":...}}}. The pair's value
 * string becomes the context object and its timestamp becomes the time field.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class AdBufferingTimeSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        TimedValue pair = (TimedValue) ad;

        JSONObject json = new JSONObject();
        // The value string is parsed as JSON, so text that is not a JSON object makes serialize
        // throw JSONException.
        json.put("context", new JSONObject(pair.value));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "AD_BUFFERING_TIME");

        JSONObject value = new JSONObject();
        value.put("time", pair.timestamp);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
