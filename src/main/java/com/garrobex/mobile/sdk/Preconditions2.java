/*
 * Throws IllegalStateException or IllegalArgumentException with the given message when the
 * condition is false, and otherwise returns with no effect.
 */
package com.garrobex.mobile.sdk;

public final class Preconditions2 {

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
