/*
 * Mutable url with a loaded flag that starts as false.
 */
package com.garrobex.mobile.sdk;

final public class TrackedString {

    public boolean loaded = false;
    public String url;
}
