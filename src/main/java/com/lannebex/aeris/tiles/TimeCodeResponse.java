/*
 * Parses a tile time-code JSON string into its list of time entries using Gson.
 */
package com.lannebex.aeris.tiles;

import com.google.gson.Gson;

import java.util.List;

public class TimeCodeResponse {
    public List<TileTimeInfo> files;

    public static TimeCodeResponse convertFromString(String json) {
        Gson gson = new Gson();

        return gson.fromJson(json, TimeCodeResponse.class);
    }
}
