/*
 * Holds one time code string from a tile time list.
 */
package com.lannebex.aeris.tiles;

public class TileTimeInfo {
    public String time;
}
