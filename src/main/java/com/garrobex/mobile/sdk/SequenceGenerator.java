/*
 * Returns the numbers from 1 to 3 not yet produced for the current text, capped at seqLength.
 * Example: the same text with seqLength 1 and then 5 yields [1], then [2, 3], then []; a new text
 * starts from 1 again.
 */
package com.garrobex.mobile.sdk;

import java.util.LinkedList;
import java.util.List;

final public class SequenceGenerator {
    public List<Integer> nextSequence(int seqLength, String altText) {
        // The same list is cleared and returned on every call, so a result is only valid until the
        // next call.
        values.clear();
        // A null text yields an empty list and keeps the remembered text and count.
        if (altText == null) {
            return values;
        }
        if (!altText.equals(lastText)) {
            lastText = altText;
            lastCount = 0;
        }
        int desiredCount = Math.min(seqLength, 3);
        if (desiredCount <= lastCount) {
            return values;
        }
        for (int i = lastCount + 1; i <= desiredCount; i++) {
            values.add(i);
        }
        lastCount = desiredCount;
        return values;
    }
    private final LinkedList<Integer> values = new LinkedList<Integer>();
    private String lastText;
    private int lastCount;
}
