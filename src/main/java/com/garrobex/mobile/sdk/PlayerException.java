/*
 * Checked exception type for player failures, with no fields or constructors of its own.
 */
package com.garrobex.mobile.sdk;

public final class PlayerException extends Exception {
}
