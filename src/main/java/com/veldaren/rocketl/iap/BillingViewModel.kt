/*
 * Hands screens the repository's status and offer lists as read-only LiveData and passes purchase
 * and coin requests straight to it; it keeps no state of its own.
 */
package com.veldaren.rocketl.iap

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.iap.localdb.AdFreeStatus
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails
import com.veldaren.rocketl.iap.localdb.CoinsStatus

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The repository is keyed on LauncherApp.application rather than on the constructor argument,
     * so every view model shares the instance made for it.
     */
    private val repository = BillingRepository.getInstance(LauncherApp.application)

    val coinsStatusLiveData: LiveData<CoinsStatus> = repository.coinsStatusLiveData
    val adFreeStatusLiveData: LiveData<AdFreeStatus> = repository.adFreeStatusLiveData
    val inappSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> = repository.inappSkuDetailsListLiveData
    val subsSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> = repository.subsSkuDetailsListLiveData
    val discountSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> = repository.discountSkuDetailsListLiveData

    fun makePurchase(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        repository.launchBillingFlow(activity, augmentedSkuDetails)
    }

    fun incrementAndSaveCoins(coins: Int) {
        repository.incrementAndSaveCoins(coins)
    }
}
