/*
 * Empty final class with no members.
 */
package com.garrobex.mobile.sdk;

final public class Placeholder {
}
