/*
 * Play Billing is reached through one shared instance per Application, which getInstance creates
 * and connects at once. onBillingSetupFinished fetches product details and owned purchases. The
 * raw details are kept, then publishSkuDetails republishes them as three lists that mark whether
 * each item may be bought: coin packs always, subscriptions only while the user is not ad-free.
 * Owned purchases, whether from a query or from onPurchasesUpdated, go through processPurchases,
 * and LocalBillingDb records the outcome. Every change to the ad-free flag republishes the lists.
 */
package com.veldaren.rocketl.iap

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.veldaren.rocketl.iap.localdb.AdFreeStatus
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails
import com.veldaren.rocketl.iap.localdb.CoinsStatus
import com.veldaren.rocketl.iap.localdb.LocalBillingDb
import timber.log.Timber

/**
 * Talks to Play Billing: lists the coin packs and the subscriptions, runs purchases, and turns owned
 * purchases into entitlements kept in [LocalBillingDb] (coins are consumed and added to the balance,
 * a subscription makes the user ad-free until it is no longer owned).
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    private val localDb = LocalBillingDb(application)
    /**
     * Pending purchases are enabled, so a purchase may arrive as PENDING; processPurchases skips
     * it until it is PURCHASED. Passing this as the listener routes purchase results to
     * onPurchasesUpdated.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(application)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Raw store details in request order, as last fetched. publishSkuDetails derives the public
     * lists from them and republishes nothing for a list that has not arrived yet.
     */
    private val inappSkuDetails = MutableLiveData<List<SkuDetails>>()
    private val subsSkuDetails = MutableLiveData<List<SkuDetails>>()

    val coinsStatusLiveData: LiveData<CoinsStatus> get() = localDb.coinsStatus
    val adFreeStatusLiveData: LiveData<AdFreeStatus> get() = localDb.adFreeStatus
    val inappSkuDetailsListLiveData = MutableLiveData<List<AugmentedSkuDetails>>()
    val subsSkuDetailsListLiveData = MutableLiveData<List<AugmentedSkuDetails>>()
    val discountSkuDetailsListLiveData = MutableLiveData<List<AugmentedSkuDetails>>()

    fun startDataSourceConnections() {
        // Connecting is skipped while the client is ready; the outcome arrives in
        // onBillingSetupFinished.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, COINS_SKUS)
            // Regular and discount subscriptions share one SUBS query; publishSkuDetails splits
            // the result by SKU list.
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, SUBS_SKUS + DISCOUNT_SKUS)
            queryPurchasesAsync()
        } else {
            Timber.d("billing setup: %s", billingResult.debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
        // Nothing reconnects here. Because isReady is then false, the next
        // startDataSourceConnections or queryPurchasesAsync call reconnects.
        Timber.d("billing service disconnected")
    }

    /**
     * Brings the entitlements in line with what the store says the user owns.
     */
    fun queryPurchasesAsync() {
        // When not connected this only connects; a successful setup then runs this query again
        // from onBillingSetupFinished.
        if (!billingClient.isReady) {
            startDataSourceConnections()
            return
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchases)
            }
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Ad-free follows the owned subscriptions exactly. An OK result with no PURCHASED
                // subscription or discount SKU, an empty list included, sets it to false, and this
                // is the only place it is turned off.
                val owned = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                setAdFree(owned.any { purchase -> purchase.skus.any { it in SUBS_SKUS || it in DISCOUNT_SKUS } })
                processPurchases(owned)
            }
        }
    }

    private fun querySkuDetailsAsync(skuType: String, skus: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build()
        billingClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK || details == null) {
                Timber.d("sku details %s: %s", skuType, result.debugMessage)
                return@querySkuDetailsAsync
            }
            // Restores request order whatever order the store returns. For the subscriptions,
            // premium_monthly, premium_yearly and premium_yearly_discount sort by indexes 0, 1 and
            // 2.
            val sorted = details.sortedBy { skus.indexOf(it.sku) }
            if (skuType == BillingClient.SkuType.INAPP) inappSkuDetails.publish(sorted) else subsSkuDetails.publish(sorted)
            publishSkuDetails()
        }
    }

    private fun publishSkuDetails() {
        // Read from preferences rather than LiveData, so a flag just written by setAdFree is seen
        // even while its LiveData update is still posted.
        val mayBuySubscription = !localDb.isAdFree()
        inappSkuDetails.value?.let { list ->
            inappSkuDetailsListLiveData.publish(list.map { it.augmented(true) })
        }
        subsSkuDetails.value?.let { list ->
            subsSkuDetailsListLiveData.publish(list.filter { it.sku in SUBS_SKUS }.map { it.augmented(mayBuySubscription) })
            discountSkuDetailsListLiveData.publish(list.filter { it.sku in DISCOUNT_SKUS }.map { it.augmented(mayBuySubscription) })
        }
    }

    fun launchBillingFlow(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        // Without its JSON an item cannot be turned back into SkuDetails, so the flow is silently
        // not launched.
        val json = augmentedSkuDetails.originalJson ?: return
        val params = BillingFlowParams.newBuilder().setSkuDetails(SkuDetails(json)).build()
        val result = billingClient.launchBillingFlow(activity, params)
        // An OK result only means the flow was shown; the purchase itself arrives in
        // onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.d("billing flow for %s: %s", augmentedSkuDetails.sku, result.debugMessage)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.let { processPurchases(it) }
            // Re-querying picks up the item already owned so that its entitlement gets recorded.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> queryPurchasesAsync()
            else -> Timber.d("purchase not made: %s", billingResult.debugMessage)
        }
    }

    private fun processPurchases(purchases: List<Purchase>) {
        // Each SKU of a purchase is handled on its own, and SKUs in none of the lists are ignored.
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            purchase.skus.forEach { sku ->
                when (sku) {
                    in COINS_SKUS -> consumeCoins(purchase, coinsOf(sku))
                    in SUBS_SKUS, in DISCOUNT_SKUS -> acknowledgeSubscription(purchase)
                }
            }
        }
    }

    private fun consumeCoins(purchase: Purchase, coins: Int) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // Coins are credited only after a successful consume. A failed consume leaves the purchase
        // owned, so a later queryPurchasesAsync processes it again.
        billingClient.consumeAsync(params) { result, _ ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                localDb.addCoins(coins)
            } else {
                Timber.d("consume: %s", result.debugMessage)
            }
        }
    }

    private fun acknowledgeSubscription(purchase: Purchase) {
        // An already acknowledged subscription only needs the flag set; it is not acknowledged
        // again.
        if (purchase.isAcknowledged) {
            setAdFree(true)
            return
        }
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                setAdFree(true)
            } else {
                Timber.d("acknowledge: %s", result.debugMessage)
            }
        }
    }

    private fun setAdFree(entitled: Boolean) {
        // Republishing after the flag is stored makes the subscription rows non-purchasable, or
        // purchasable again, at once.
        localDb.setAdFree(entitled)
        publishSkuDetails()
    }

    fun incrementAndSaveCoins(coins: Int) {
        // Adds to the stored balance with no store purchase involved; the total returned by
        // addCoins is dropped.
        localDb.addCoins(coins)
    }

    /**
     * originalJson is carried along so that launchBillingFlow can rebuild the SkuDetails.
     */
    private fun SkuDetails.augmented(canPurchase: Boolean) =
        AugmentedSkuDetails(canPurchase, sku, price, title, description, originalJson)

    private fun <T> MutableLiveData<T>.publish(value: T) {
        // LiveData allows setValue only on the main thread; from any other thread postValue
        // delivers the value later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
    }

    companion object {
        /**
         * The number after coins_ is the amount granted, which coinsOf reads.
         */
        const val COINS_130 = "coins_130"
        const val COINS_850 = "coins_850"
        const val COINS_3100 = "coins_3100"
        val COINS_SKUS = listOf(COINS_130, COINS_850, COINS_3100)
        val SUBS_SKUS = listOf("premium_monthly", "premium_yearly")
        val DISCOUNT_SKUS = listOf("premium_yearly_discount")

        /**
         * For example, coins_850 loses its prefix and becomes 850. Only SKUs from COINS_SKUS are
         * passed in.
         */
        private fun coinsOf(sku: String): Int = sku.removePrefix("coins_").toInt()

        @Volatile
        private var INSTANCE: BillingRepository? = null

        fun getInstance(application: Application): BillingRepository =
            INSTANCE?.takeIf { it.application === application } ?: synchronized(this) {
                INSTANCE?.takeIf { it.application === application }
                    ?: BillingRepository(application).also {
                        INSTANCE = it
                        // Connecting on creation means every caller gets a repository that is
                        // already connecting.
                        it.startDataSourceConnections()
                    }
            }
    }
}
