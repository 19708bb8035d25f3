package com.veldaren.rocketl.iap

/**
 * Where a purchase screen was opened from, sent to the purchase screens as "event_source".
 */
enum class IAPOrigin {
    CHAT_CUSTOMIZATION
}
