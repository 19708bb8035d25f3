package com.garrobex.mobile.sdk;

public final class ObjectUtils {

    /**
     * Compares two objects for equality. Handles nulls in a safe way.
     */
    public static boolean equalsSafe(Object currentState, Object newState) {
        // Two nulls are equal; a single null is unequal to anything.
        return currentState == newState || currentState != null && newState != null && currentState.equals(newState);
    }
}
