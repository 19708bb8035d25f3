/*
 * Serializes an OmSdkErrorEvent as an OM_SDK_ERROR JSON event. The context string is parsed into
 * an object, and rid and message go under value.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class OmSdkErrorSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        final OmSdkErrorEvent pe = (OmSdkErrorEvent) ad;

        JSONObject json = new JSONObject();
        json.put("context", new JSONObject(pe.context));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "OM_SDK_ERROR");

        JSONObject value = new JSONObject();
        value.put("rid", pe.rid);
        // JSONObject.put with a null value removes the key, so a null message is left out of the
        // output.
        value.put("message", pe.message);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
