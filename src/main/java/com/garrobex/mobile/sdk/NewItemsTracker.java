/*
 * Returns the events appended to newItems since the last call and adds them to its own list; the
 * first items.size() entries count as already seen. Example: with 3 seen, a list of 5 returns its
 * elements 3 and 4. A list no longer than the remembered one yields an empty, unmodifiable list.
 */
package com.garrobex.mobile.sdk;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final public class NewItemsTracker {

    public List<AdData.AdEvent> getNewItems(List<AdData.AdEvent> newItems) {
        List<AdData.AdEvent> out = new LinkedList<AdData.AdEvent>();
        if ( items.size() == newItems.size() ) {
            return Collections.unmodifiableList(out);
        }

        for ( int i=items.size(); i<newItems.size(); ++i ) {
            out.add( newItems.get(i) );
        }

        items.addAll(out);

        return Collections.unmodifiableList(out);
    }

    private List<AdData.AdEvent> items = new LinkedList<AdData.AdEvent>();
}
