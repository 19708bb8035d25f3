package com.veldaren.rocketl.customcontent.sms.favoritecontact

import android.telephony.PhoneNumberUtils
import java.util.Locale

object ContactUtils {

    /**
     * The number in the device country's format, e.g. "5550100" becomes "555-0100" in the
     * US; null for a number with no digits.
     */
    @JvmStatic
    fun formatPhoneNumber(number: String): String? {
        val normalized = PhoneNumberUtils.normalizeNumber(number)
        if (normalized.isNullOrEmpty()) {
            return null
        }
        return PhoneNumberUtils.formatNumber(normalized, Locale.getDefault().country) ?: normalized
    }
}
