/*
 * Pairs a primary ViewabilityReason with a fallback that is never null, substituting NONE when no
 * fallback is given; flagged is always false.
 */
package com.garrobex.mobile.sdk;

public final class ViewabilityPair {

    public final ViewabilityReason primary;
    public final ViewabilityReason fallback;
    final boolean flagged;

    public ViewabilityPair(ViewabilityReason primary, ViewabilityReason fallback) {

        this.primary = primary;

        if (fallback == null) {
            this.fallback = ViewabilityReason.NONE;
        }
        else {
            this.fallback = fallback;
        }

        this.flagged = false;
    }
}
