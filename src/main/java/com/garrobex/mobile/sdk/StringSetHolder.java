/*
 * Public set of strings, created empty by the constructor.
 */
package com.garrobex.mobile.sdk;

import java.util.HashSet;
import java.util.Set;

final public class StringSetHolder {

    public StringSetHolder() {
        keys = new HashSet<String>();
    }
    public Set<String> keys;
}
