/*
 * Mutable text with an active flag that starts as false.
 */
package com.garrobex.mobile.sdk;

final public class TrackedValue {

    public boolean active = false;
    public String text;
}
