package com.veldaren.rocketl.iap.localdb

/**
 * Ad-free is a subscription: while one is owned no further subscription may be bought.
 */
data class AdFreeStatus(val entitled: Boolean) {
    fun mayPurchase(): Boolean = !entitled
}
