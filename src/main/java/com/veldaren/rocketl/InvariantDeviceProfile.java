package com.veldaren.rocketl;

/**
 * The home screen grid and icon sizes.
 */
public class InvariantDeviceProfile {
    public int numRows = 5;
    public int numColumns = 5;
    public int numHotseatIcons = 5;
    /** Icon size in dp. */
    public float iconSize = 48;
    /** Label size in sp. */
    public float iconTextSize = 12;
}
