/*
 * Immutable snapshot of the stored coin balance that LocalBillingDb publishes.
 */
package com.veldaren.rocketl.iap.localdb

data class CoinsStatus(val amount: Int)
