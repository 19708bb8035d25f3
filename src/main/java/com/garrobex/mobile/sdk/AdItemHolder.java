/*
 * Holds a list of pending tracking entries, created empty by the constructor so callers can add to
 * it without a null check.
 */
package com.garrobex.mobile.sdk;

import java.util.LinkedList;
import java.util.List;

final public class AdItemHolder {
    public AdItemHolder() {
        pendingItems = new LinkedList<TrackingEvents.TrackingEntry>();
    }

    public List<TrackingEvents.TrackingEntry> pendingItems;
}
