/*
 * Seasonal offer screen opened from a push. The intent extras give the title, description,
 * struck-through original price and button text. The billing product list gives the current price
 * of COINS_3100. The grid shows only emojis whose type is SEASONAL. The buy button stays disabled
 * until that product is found and can be purchased, and then it starts the purchase.
 */
package com.veldaren.rocketl.emojistore.ui

import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.emojistore.EmojiViewModel
import com.veldaren.rocketl.emojistore.Injection
import com.veldaren.rocketl.emojistore.model.EmojiType
import com.veldaren.rocketl.iap.BillingRepository
import com.veldaren.rocketl.iap.BillingViewModel

/**
 * The seasonal deal a push opens: the seasonal emojis and the 3100-coin pack, worded by the push
 * ("title", "description", "buttonText", "originalPrice").
 */
class SeasonalPushActivity : AppCompatActivity() {

    companion object {
        private const val SPAN_COUNT = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seasonal_push)
        val billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        val emojiViewModel = ViewModelProvider(this, Injection.provideViewModelFactory(this)).get(EmojiViewModel::class.java)

        findViewById<TextView>(R.id.seasonal_title).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.seasonal_description).text = intent.getStringExtra("description")
        findViewById<TextView>(R.id.seasonal_original_price).apply {
            text = intent.getStringExtra("originalPrice")
            // ORs in the strike-through flag, so the paint flags already set are kept.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        val price = findViewById<TextView>(R.id.seasonal_price)
        val buy = findViewById<Button>(R.id.seasonal_buy_btn)
        buy.text = intent.getStringExtra("buttonText")
        // Disabled until a product list arrives that holds a deal which can be purchased.
        buy.isEnabled = false
        billingViewModel.inappSkuDetailsListLiveData.observe(this) { list ->
            val deal = list.firstOrNull { it.sku == BillingRepository.COINS_3100 }
            price.text = deal?.price
            buy.isEnabled = deal?.canPurchase == true
            // The listener is set again on each emission so it uses the latest deal. With no deal
            // it does nothing.
            buy.setOnClickListener { deal?.let { billingViewModel.makePurchase(this, it) } }
        }

        val adapter = EmojiAdapter(this, SPAN_COUNT)
        findViewById<RecyclerView>(R.id.emoji_rv).apply {
            layoutManager = GridLayoutManager(this@SeasonalPushActivity, SPAN_COUNT)
            this.adapter = adapter
        }
        // Filters the shared full list. The stored type string must match the enum name exactly,
        // SEASONAL.
        emojiViewModel.getEmojis().observe(this) { emojis ->
            adapter.submitList(emojis.filter { it.type == EmojiType.SEASONAL.toString() })
        }
        // Fetches packs only if they have not been fetched yet in this run.
        Injection.provideEmojiRepository(this).doNotForceRefresh()
        findViewById<Button>(R.id.close_btn).setOnClickListener { finish() }
    }
}
