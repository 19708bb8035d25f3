/*
 * Fills the shared offer screen with the discount subscription list and fixed wording from string
 * resources, so its buy button takes the first purchasable discount offer.
 */
package com.veldaren.rocketl.iap

import androidx.lifecycle.LiveData
import com.zaldario.sms.R
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails

/**
 * The discounted subscription offer.
 */
class DiscountActivity : IapOfferActivity() {

    override fun offers(): LiveData<List<AugmentedSkuDetails>> = billingViewModel.discountSkuDetailsListLiveData

    override fun headline(): String = getString(R.string.iap_discount_title)

    override fun body(): String = getString(R.string.iap_discount_body)

    override fun buttonText(): String = getString(R.string.iap_discount_button)
}
