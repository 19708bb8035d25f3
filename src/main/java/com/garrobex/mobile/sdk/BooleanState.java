/*
 * Mutable visibility flag, false until a caller sets it.
 */
package com.garrobex.mobile.sdk;

final public class BooleanState {

    public boolean visible = false;
}
