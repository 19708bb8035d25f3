/*
 * Immutable pair of a name and a boolean flag, both fixed at construction.
 */
package com.garrobex.mobile.sdk;

/**
 * A string-boolean pair.
 * 
 */
public final class StringFlag {

    public final String name;
    public final boolean enabled;

    public StringFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
