package com.veldaren.rocketl.iap

import androidx.lifecycle.LiveData
import com.zaldario.sms.R
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails

/**
 * The subscription offer a push notification opens, worded by the push ("title", "body", "buttonText").
 */
class IapPushActivity : IapOfferActivity() {

    override fun offers(): LiveData<List<AugmentedSkuDetails>> = billingViewModel.subsSkuDetailsListLiveData

    override fun headline(): String = intent.getStringExtra("title") ?: getString(R.string.iap_offer_title)

    override fun body(): String = intent.getStringExtra("body") ?: getString(R.string.iap_offer_body)

    override fun buttonText(): String = intent.getStringExtra("buttonText") ?: getString(R.string.iap_offer_button)
}
