/*
 * Immutable pair of two strings, kept in the order they are given to the constructor.
 */
package com.garrobex.mobile.sdk;

/**
 * A string pair.
 * 
 */
public final class StringPair {

    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
