/*
 * Mutable text and index, plus a final list created empty at construction.
 */
package com.garrobex.mobile.sdk;

import java.util.LinkedList;

final public class SequenceState {
    public SequenceState() {
        values = new LinkedList<Integer>();
    }
    public String text;
    public int index;
    public final LinkedList<Integer> values;
}
