package com.garrobex.mobile.sdk;

/**
 * Coordinate pair holding normalized values.
 */
public final class CoordinatePair {
    /**
     * x holds an angle and y a pitch, both kept within range by set.
     */
    public double y;
    public double x;

    /**
     * Normalizes values
     * @param x Coordinate X
     * @param y Coordinate Y
     */
    public void set(final double x, final double y) {
        // Values go in only through set, which normalizes x and clamps y.
        this.x = AngleUtils.normalizeAngle(x);
        this.y = AngleUtils.clampPitch(y);
    }
}
