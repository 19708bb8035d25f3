/*
 * Copies a PlaybackPosition into TimeProperties and derives decile and quartile from its progress.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;

public final class TimePropertiesFiller {
    public static void fill(TimeProperties properties, PlaybackPosition position, Double seekPointsMs) {
        // seekPosition is the duration scaled by the given factor and rounded; a null factor gives
        // a null seekPosition.
        properties.seekPosition = seekPointsMs == null ? null : Math.round(position.duration * seekPointsMs);
        properties.duration = position.duration;
        properties.current = position.current;
        properties.remaining = position.remaining;
        properties.progress = position.progress;
        properties.decile = (int)(position.progress * 10);
        // Example: progress 0.5 gives decile 5 and quartile 50/25 = 2; progress 1.0 gives decile
        // 10 and quartile 4.
        properties.quartile = (int)(position.progress * 100) / 25;
    }
}
