/*
 * Serializes a TimedLabel as a VIDEO_BUFFERING_TIME JSON event. Its context is the parsed label,
 * and its value holds the item's time as videoBufferingTime.
 */
package com.garrobex.mobile.sdk;

import org.json.JSONObject;

public final class VideoBufferingTimeSerializer implements Serializer {

    @Override
    public final String serialize(Object ad) throws Exception {

        TimedLabel item = (TimedLabel) ad;

        JSONObject json = new JSONObject();
        json.put("context", new JSONObject(item.label));

        JSONObject dataObj = new JSONObject();
        dataObj.put("type", "VIDEO_BUFFERING_TIME");

        JSONObject value = new JSONObject();
        value.put("videoBufferingTime", item.time);

        dataObj.put("value", value);

        json.put("data", dataObj);

        return json.toString();
    }
}
