/*
 * Keeps one shared interstitial manager for the inbox placement in companion state, built from the
 * first live context given to fetchAd. fetchAd builds it when none exists and asks it to load
 * otherwise, and showAd does nothing until it exists.
 */
package com.veldaren.rocketl.customcontent.sms.ads

import android.content.Context
import com.veldaren.rocketl.ads.AdmobInterstitialManager
import com.veldaren.rocketl.ads.Placement
import java.lang.ref.WeakReference

/**
 * Used to manage the creation and fetching of the inbox or chat admob ads.
 */
class InboxChatAdMobLoader {

    companion object {

        private var adMobInterstitialManager: AdmobInterstitialManager? = null

        /**
         * Synchronized so two concurrent first calls build only one manager; the result tells
         * fetchAd whether one already existed.
         */
        @Synchronized
        private fun makeInstance(context: Context): Boolean {
            if (adMobInterstitialManager == null) {
                adMobInterstitialManager = AdmobInterstitialManager(WeakReference(context), Placement.INBOX_INTERSTITIAL)
                return true
            }
            return false
        }

        var pressedBackInChat = false

        fun fetchAd(context: WeakReference<Context?>?) {
            if (context != null) {
                val ctx = context.get()
                if (ctx != null && !makeInstance(ctx)) {
                    adMobInterstitialManager?.load()
                }
            }
        }

        fun showAd() {
            adMobInterstitialManager?.show()
        }
    }
}
