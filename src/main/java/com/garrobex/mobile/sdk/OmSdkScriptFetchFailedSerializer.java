/*
 * Serializes a Token as an OM_SDK_SCRIPT_FETCHING_FAILED JSON event. Its context is the token
 * parsed as JSON, and its value object is always empty.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class OmSdkScriptFetchFailedSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        Token data = (Token) ad;

        JSONObject json = new JSONObject();
        json.put("context", new JSONObject(data.token));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "OM_SDK_SCRIPT_FETCHING_FAILED");

        JSONObject value = new JSONObject();

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
