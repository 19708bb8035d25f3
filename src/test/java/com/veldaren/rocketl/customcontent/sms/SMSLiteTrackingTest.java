/*
 * Checks that the device targeting check accepts a match on any single one of its three arguments
 * and rejects inputs that match on none of them, including all-null input.
 */
package com.veldaren.rocketl.customcontent.sms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SMSLiteTrackingTest {

    @Test
    public void targetsLowEndModelsAndPrepaidCarriersOnly() {
        // The first argument alone makes a match here, even though the other two arguments do not
        // match on their own further down.
        assertTrue(SMSLiteTracking.isTargetSMSLiteDevice("SM-J260T1", "T-Mobile", "T-Mobile"));
        // A match on the second argument is enough even when the third is empty.
        assertTrue(SMSLiteTracking.isTargetSMSLiteDevice("Pixel 6", "Cricket Wireless", ""));
        // A match on the third argument is enough even when the second is null.
        assertTrue(SMSLiteTracking.isTargetSMSLiteDevice("Pixel 6", null, "Boost Mobile"));
        assertFalse(SMSLiteTracking.isTargetSMSLiteDevice("Pixel 6", "Verizon", "Verizon"));
        // With all three null the check returns false and does not throw.
        assertFalse(SMSLiteTracking.isTargetSMSLiteDevice(null, null, null));
    }
}
