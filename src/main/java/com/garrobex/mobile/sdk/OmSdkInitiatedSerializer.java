/*
 * Serializes a KeyValuePair as an OM_SDK_INITIATED JSON event. The key is parsed into the context
 * object and the value is written as rid.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class OmSdkInitiatedSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        KeyValuePair data = (KeyValuePair) ad;

        JSONObject json = new JSONObject();
        json.put("context", new JSONObject(data.key));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "OM_SDK_INITIATED");

        JSONObject value = new JSONObject();
        // A null value means no rid key, because put with null removes the mapping.
        value.put("rid", data.value);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
