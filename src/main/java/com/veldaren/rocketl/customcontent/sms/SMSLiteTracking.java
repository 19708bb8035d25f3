/*
 * Decides from three device strings whether the device qualifies. It qualifies when the model
 * appears exactly in the model list, or when the network or SIM operator name contains a listed
 * carrier name in any letter case. Either operator is enough on its own, and a null string fails
 * only its own check.
 */
package com.veldaren.rocketl.customcontent.sms;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether a device is one the lite messenger is meant for: a low-end model, or a phone on a
 * prepaid carrier.
 */
public class SMSLiteTracking {

    private static final List<String> TARGET_MODELS = Arrays.asList(
            "A502DL", "SM-J260T1", "LM-X220", "LML212VL", "LG-Q710AL", "5041C", "SM-J727T1");

    private static final List<String> TARGET_CARRIERS = Arrays.asList(
            "cricket", "metro", "boost", "tracfone", "straight talk", "total wireless", "simple mobile");

    public static boolean isTargetSMSLiteDevice(String model, String networkOperator, String simOperator) {
        // The model match is exact and case-sensitive, unlike the carrier match below.
        if (model != null && TARGET_MODELS.contains(model)) {
            return true;
        }
        return isTargetCarrier(networkOperator) || isTargetCarrier(simOperator);
    }

    private static boolean isTargetCarrier(String operator) {
        if (operator == null) {
            return false;
        }
        // Uses a fixed locale so lowercasing does not follow the device's locale rules. For
        // example, "Boost Mobile" becomes "boost mobile", which contains "boost".
        String name = operator.toLowerCase(Locale.US);
        for (String carrier : TARGET_CARRIERS) {
            if (name.contains(carrier)) {
                return true;
            }
        }
        return false;
    }
}
