/*
 * Mutable holder for a single URL string, null until assigned.
 */
package com.garrobex.mobile.sdk;

final public class UrlHolder {
    public String url;
}
