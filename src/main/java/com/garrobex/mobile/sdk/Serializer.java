/*
 * Contract for turning a value of type T into text, which may throw.
 */
package com.garrobex.mobile.sdk;

public interface Serializer<T> {
    String serialize(T input) throws Exception;
}
