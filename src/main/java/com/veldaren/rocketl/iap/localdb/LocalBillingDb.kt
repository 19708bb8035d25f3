/*
 * Values live in private SharedPreferences and are mirrored into LiveData. Both are loaded at
 * construction. Each write stores the value first and then publishes it: directly when called on
 * the main thread, and posted from any other thread.
 */
package com.veldaren.rocketl.iap.localdb

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The entitlements the purchases gave, kept on the device: the coin balance and the ad-free flag.
 */
class LocalBillingDb(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val coins = MutableLiveData(CoinsStatus(prefs.getInt(KEY_COINS, 0)))
    private val adFree = MutableLiveData(AdFreeStatus(prefs.getBoolean(KEY_AD_FREE, false)))

    val coinsStatus: LiveData<CoinsStatus> get() = coins
    val adFreeStatus: LiveData<AdFreeStatus> get() = adFree

    @Synchronized
    fun addCoins(amount: Int): Int {
        // The total is read from preferences rather than LiveData, and the method is synchronized,
        // so concurrent adds do not lose one another. apply() updates the in-memory preferences at
        // once and writes to disk later. For example, a balance of 130 plus 850 stores and
        // publishes 980.
        val total = prefs.getInt(KEY_COINS, 0) + amount
        prefs.edit().putInt(KEY_COINS, total).apply()
        publish(coins, CoinsStatus(total))
        return total
    }

    @Synchronized
    fun setAdFree(entitled: Boolean) {
        prefs.edit().putBoolean(KEY_AD_FREE, entitled).apply()
        publish(adFree, AdFreeStatus(entitled))
    }

    fun isAdFree(): Boolean = prefs.getBoolean(KEY_AD_FREE, false)

    private fun <T> publish(data: MutableLiveData<T>, value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = value else data.postValue(value)
    }

    companion object {
        private const val PREFS_NAME = "local_billing_db"
        private const val KEY_COINS = "coins"
        private const val KEY_AD_FREE = "ad_free"
    }
}
