package com.veldaren.rocketl.iap.localdb

/**
 * A store product together with whether the user may buy it now.
 */
data class AugmentedSkuDetails(
    val canPurchase: Boolean,
    val sku: String,
    val price: String?,
    val title: String?,
    val description: String?,
    val originalJson: String?
)
