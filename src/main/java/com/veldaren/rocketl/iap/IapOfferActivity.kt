/*
 * Subclasses supply the offer list and three texts; onCreate builds the screen from them. Both the
 * list rows and the buy button lead to BillingViewModel.makePurchase, and the ad-free status
 * observer keeps the purchased preference in step.
 */
package com.veldaren.rocketl.iap

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails
import com.veldaren.rocketl.settings.SettingsItemPresenter

/**
 * A full-screen subscription offer: a headline, the offers to choose from and a button that buys the
 * first one. Once a subscription is owned the purchase is recorded and the screen closes.
 */
abstract class IapOfferActivity : AppCompatActivity() {

    protected lateinit var billingViewModel: BillingViewModel

    abstract fun offers(): LiveData<List<AugmentedSkuDetails>>
    abstract fun headline(): String
    abstract fun body(): String
    abstract fun buttonText(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iap_offer)
        // This must be set before offers() is called, because subclasses read their list from this
        // view model.
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        val settingsItemPresenter = SettingsItemPresenter.getInstance(this)

        // headline, body and buttonText are read once here, so the texts stay fixed while the
        // screen lives.
        findViewById<TextView>(R.id.offer_title).text = headline()
        findViewById<TextView>(R.id.offer_body).text = body()
        val buyButton = findViewById<Button>(R.id.offer_buy_btn)
        buyButton.text = buttonText()
        // The decline button only closes the screen.
        findViewById<Button>(R.id.no_tv).setOnClickListener { finish() }

        val adapter = object : SkuDetailsAdapter() {
            override fun onSkuDetailsClicked(item: AugmentedSkuDetails) {
                billingViewModel.makePurchase(this@IapOfferActivity, item)
            }
        }
        findViewById<RecyclerView>(R.id.subs_inventory).apply {
            layoutManager = LinearLayoutManager(this@IapOfferActivity)
            this.adapter = adapter
        }
        // Runs for every republished list. The button is rebound to the first offer that may be
        // bought and disabled when none may; while the user is ad-free, for example, every
        // subscription has canPurchase false.
        offers().observe(this) { list ->
            adapter.setSkuDetailsList(list)
            val first = list.firstOrNull { it.canPurchase }
            buyButton.isEnabled = first != null
            buyButton.setOnClickListener { first?.let { billingViewModel.makePurchase(this, it) } }
        }
        // LiveData hands its current status to a new observer, so a screen opened while already
        // ad-free records that and closes at once. The preference stores the inverse of
        // mayPurchase, that is, whether a subscription is owned.
        billingViewModel.adFreeStatusLiveData.observe(this) { status ->
            settingsItemPresenter.setPrefIapPurchased(!status.mayPurchase())
            if (!status.mayPurchase()) {
                finish()
            }
        }
    }
}
