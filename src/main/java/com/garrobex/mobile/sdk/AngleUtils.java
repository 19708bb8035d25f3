/*
 * Wraps radian angles into the range [-180°, 180°) and limits pitch to ±85°.
 */
package com.garrobex.mobile.sdk;

/**
 * Helpers for normalizing angles given in radians.
 */
public final class AngleUtils {

    public static double normalizeAngle(double radians) {
        double degrees = Math.toDegrees(radians);
        // For example, -190° gives (-190 + 360) % 360 = 170, and 370° gives 10.
        degrees = (degrees % 360 + 360) % 360;
        return Math.toRadians(degrees >= 180 ? degrees - 360 : degrees);
    }

    public static double clampPitch(double pitch) {
        // The angle is normalized before clamping, so 270° first becomes -90° and then clamps to
        // -85°.
        double clampedPitch = AngleUtils.normalizeAngle(pitch);
        double max = Math.toRadians(85);
        double min = Math.toRadians(-85);
        clampedPitch = Math.min(max, Math.max(min, clampedPitch));
        return clampedPitch;
    }
}
