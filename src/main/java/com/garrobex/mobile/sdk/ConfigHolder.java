/*
 * Keeps one SdkConfig2 instance in a final public field.
 */
package com.garrobex.mobile.sdk;

public final class ConfigHolder {

    public final SdkConfig2 config;

    public ConfigHolder(SdkConfig2 config2) {
        this.config = config2;
    }
}
