/*
 * Declares a public final class with no fields or methods.
 */
package com.garrobex.mobile.sdk;

public final class EmptyHolder {}
