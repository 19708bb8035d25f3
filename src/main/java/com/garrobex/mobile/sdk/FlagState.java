/*
 * Mutable enabled flag, set to false by the constructor.
 */
package com.garrobex.mobile.sdk;

final public class FlagState {
    public FlagState() {
        enabled = false;
    }

    public boolean enabled;

}
