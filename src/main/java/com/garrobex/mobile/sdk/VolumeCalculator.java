/*
 * Converts a stream volume and its maximum into a ratio clamped to the range 0..1.
 */
package com.garrobex.mobile.sdk;

public final class VolumeCalculator {

    public static float volumeRatio(int volume, int maxValue) {
        float resultVolume = 0;
        if (maxValue > 0 && volume > 0) {
            // For example, 7 of 15 gives about 0.467, and 20 of 15 is capped at 1. A zero or
            // negative volume or maximum skips this branch and gives 0.
            resultVolume = (float) volume / maxValue;
            if (resultVolume > 1.0f) {
                resultVolume = 1.0f;
            }
        }
        return resultVolume;
    }
}
