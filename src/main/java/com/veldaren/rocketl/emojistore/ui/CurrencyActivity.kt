/*
 * Coin shop screen. It observes BillingViewModel for the coin balance and for the list of in-app
 * products, shows the products in a list, and starts a purchase through the view model when one is
 * tapped. The close button only finishes the activity.
 */
package com.veldaren.rocketl.emojistore.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.iap.BillingViewModel
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails

/**
 * The coin packs for sale and the coin balance.
 */
class CurrencyActivity : AppCompatActivity() {

    private lateinit var billingViewModel: BillingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency)
        // Scoped to this activity, so the view model survives rotation and is shared with anything
        // else that asks this activity for it.
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        val balance = findViewById<TextView>(R.id.coins_balance_tv)
        billingViewModel.coinsStatusLiveData.observe(this) { status ->
            balance.text = getString(R.string.emoji_store_coins, status.amount)
        }

        // An anonymous subclass lets a tapped product reach makePurchase with this activity as the
        // host of the purchase flow.
        val adapter = object : InappSkuDetailsAdapter() {
            override fun onSkuDetailsClicked(item: AugmentedSkuDetails) {
                billingViewModel.makePurchase(this@CurrencyActivity, item)
            }
        }
        findViewById<RecyclerView>(R.id.currency_rv).apply {
            layoutManager = LinearLayoutManager(this@CurrencyActivity)
            this.adapter = adapter
        }
        // Every product list the view model emits goes to the adapter as it is.
        billingViewModel.inappSkuDetailsListLiveData.observe(this) { adapter.setSkuDetailsList(it) }
        findViewById<Button>(R.id.close_btn).setOnClickListener { finish() }
    }
}
