/*
 * Serializes the VpaidUnsupportedVersionEvent that AdNotSupportedHandler dispatches, giving a
 * VPAID_UNSUPPORTED_VERSION_ERROR JSON event with the parsed context and the ad's rid.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class VpaidUnsupportedVersionSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        final VpaidUnsupportedVersionEvent pe = (VpaidUnsupportedVersionEvent) ad;

        JSONObject json = new JSONObject();
        // A context that is not JSON object text throws JSONException.
        json.put("context", new JSONObject(pe.context));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "VPAID_UNSUPPORTED_VERSION_ERROR");

        JSONObject value = new JSONObject();
        value.put("rid", pe.rid);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
