/*
 * Parser that ignores its input text and always returns null.
 */
package com.garrobex.mobile.sdk;

public final class NullDeserializer implements Parser {

    @Override
    public Object parse(String text) throws Exception {
        return null;
    }
}
