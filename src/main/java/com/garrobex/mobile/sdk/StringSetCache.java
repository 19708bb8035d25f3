/*
 * Public set of string keys, created empty by the constructor.
 */
package com.garrobex.mobile.sdk;

import java.util.HashSet;
import java.util.Set;

final public class StringSetCache {

    public StringSetCache() {
        cachedKeys = new HashSet<String>();
    }

    public Set<String> cachedKeys;
}
