/*
 * Store host screen. It shows the coin balance, opens CurrencyActivity with the same event_source
 * extra, and places EmojiFragment in its container. It also starts an EmojiService anonymous
 * sign-in, passing itself in. When downloadCompleted arrives, the shared repository is refreshed
 * so the grid shows the new packs.
 */
package com.veldaren.rocketl.emojistore.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.zaldario.sms.R
import com.veldaren.rocketl.emojistore.EmojiService
import com.veldaren.rocketl.emojistore.Injection
import com.veldaren.rocketl.iap.BillingViewModel

/**
 * The emoji store: the coin balance and the emoji packs. Opening it also downloads the featured
 * packs ([EmojiService]); the list is fetched again when they are in.
 */
class EmojiActivity : AppCompatActivity(), EmojiService.EmojiServiceListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emoji)

        val billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        val coins = findViewById<TextView>(R.id.coins_tv)
        billingViewModel.coinsStatusLiveData.observe(this) { status ->
            coins.text = getString(R.string.emoji_store_coins, status.amount)
        }
        findViewById<Button>(R.id.get_coins_btn).setOnClickListener {
            startActivity(Intent(this, CurrencyActivity::class.java)
                .putExtra("event_source", intent.getStringExtra("event_source")))
        }

        // Only on a fresh start. After recreation the fragment manager restores the fragment, and
        // replacing it again would throw away the restored one. The placement is the incoming
        // event_source, or emoji_store when the intent has none.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.emoji_fragment_container, EmojiFragment.create(intent.getStringExtra("event_source") ?: "emoji_store"))
                .commit()
        }
        // Runs on every onCreate, including after recreation.
        EmojiService(this).signInAnonymously()
    }

    override fun downloadCompleted() {
        // Unlike doNotForceRefresh, refresh fetches again even when packs were already loaded
        // during this run.
        Injection.provideEmojiRepository(this).refresh()
    }
}
