/*
 * Serializes a VpaidUniqueEventAbuseEvent as a VPAID_UNIQUE_EVENT_ABUSE JSON event. Its context
 * string is parsed into an object, and eventName and rid are written under value.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class VpaidUniqueEventAbuseSerializer implements Serializer {

    @Override
    public final String serialize(Object data) throws Exception {

        VpaidUniqueEventAbuseEvent item = (VpaidUniqueEventAbuseEvent) data;

        JSONObject json = new JSONObject();
        json.put("context", new JSONObject(item.context));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "VPAID_UNIQUE_EVENT_ABUSE");

        JSONObject value = new JSONObject();
        // The key is written as event_name in snake case; a null eventName is omitted because put
        // with null removes the key.
        value.put("event_name", item.eventName);
        value.put("rid", item.rid);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
