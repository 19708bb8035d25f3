package com.veldaren.rocketl.customcontent.sms

/**
 * Where an SMS feature was opened from; location is the value sent as event_source.
 */
enum class SmsPlacement(val location: String) {
    SMS_CHAT("sms_chat"),
    INBOX_VIEW("inbox_view"),
    PUSH_NOTIFICATION("push_notification")
}
