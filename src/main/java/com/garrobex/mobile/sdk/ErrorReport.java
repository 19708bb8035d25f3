/*
 * Immutable record that pairs an error state with the source that reported it and a message. The
 * constructor stores all three references as given, with no null checks.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.ErrorState;

/**
 * An error state with its source and message.
 * 
 */
public final class ErrorReport {

    public final String source;
    public final ErrorState error;
    public final String message;

    public ErrorReport(String source, ErrorState error, String message) {
        this.source = source;
        this.error = error;
        this.message = message;
    }
}
