/*
 * Serializes the VrmProcessingTimeEvent that BufferingTimeTracker dispatches. The output is a
 * VRM_PROCESSING_TIME JSON event with the parsed context and the measured processing time under
 * value.time.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class VrmProcessingTimeSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        final VrmProcessingTimeEvent pe = (VrmProcessingTimeEvent) ad;

        final JSONObject json = new JSONObject();
        json.put("context", new JSONObject(pe.context));

        final JSONObject dataObj = new JSONObject();
        dataObj.put("type", "VRM_PROCESSING_TIME");

        final JSONObject value = new JSONObject();
        // The time is written as the event carries it, with no unit conversion.
        value.put("time", pe.time);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
