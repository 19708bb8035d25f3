/*
 * Turns a ConfigParsingErrorEvent into a CONFIG_SERVICE_JSON_PARSING_ERROR JSON string. The
 * event's context string is parsed into the context object, and its message and responseJson are
 * written under value.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class ConfigParsingErrorSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        final ConfigParsingErrorEvent pe = (ConfigParsingErrorEvent) ad;

        JSONObject json = new JSONObject();
        // A context that is not JSON object text throws JSONException; passing a different type
        // throws ClassCastException at the cast.
        json.put("context", new JSONObject(pe.context));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "CONFIG_SERVICE_JSON_PARSING_ERROR");

        JSONObject value = new JSONObject();
        value.put("message", pe.message);
        value.put("responseJson", pe.responseJson);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
