/*
 * Mutable int counter that starts at zero.
 */
package com.garrobex.mobile.sdk;

final public class IntHolder {
    public IntHolder() {
        count = 0;
    }

    public int count;
}
