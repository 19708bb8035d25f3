package com.garrobex.mobile.sdk.renderer.utils;

public final class AngleHelper {
    /**
     * @param rads angle in radians
     * @return radians from -PI to PI
     */
    public static double asPiMinusPiRange(final double rads) {
        // Java % keeps the dividend's sign, so adding 360 and taking % again maps negatives up:
        // -90° gives 270°.
        final double degs = (Math.toDegrees(rads) % 360 + 360) % 360;  //wrapping 0..359.9(9)°
        return degs >= 180 ? Math.toRadians(degs - 360) : Math.toRadians(degs);  //wrapping -180..179.9(9)°
    }

    public static double limitAngleToRange(double a, double min, double max) {
        a = asPiMinusPiRange(a);
        // Clamp happens after wrapping, so 370° with limits -30..30 becomes 10°; min and max are
        // degrees, a is radians.
        a = Math.min(Math.toRadians(max), Math.max(Math.toRadians(min), a));
        return a;
    }
}
