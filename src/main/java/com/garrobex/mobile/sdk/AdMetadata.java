/*
 * Mutable ad metadata record: a name, a value, a URL and tags.
 */
package com.garrobex.mobile.sdk;

public final class AdMetadata {

    public String name;
    public String value;
    public String url;
    public String[] tags;

}
