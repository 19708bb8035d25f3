/*
 * Mutable ready flag, false at construction.
 */
package com.garrobex.mobile.sdk;

final public class ToggleState {
    public ToggleState() {
        ready = false;
    }

    public boolean ready;
}
