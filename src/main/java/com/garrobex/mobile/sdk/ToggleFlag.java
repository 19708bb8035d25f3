/*
 * Mutable dirty flag, false at construction.
 */
package com.garrobex.mobile.sdk;

final public class ToggleFlag {
    public ToggleFlag() {
        dirty = false;
    }

    public boolean dirty;
}
