/*
 * Package-private initialization flag, false by default.
 */
package com.garrobex.mobile.sdk;

public final class InitState {

    boolean initialized;
}
