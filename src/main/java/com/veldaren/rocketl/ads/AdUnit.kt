package com.veldaren.rocketl.ads

import android.content.Context
import android.view.View

/**
 * One ad, whatever network it came from, with the texts a row shows.
 */
abstract class AdUnit() {
    lateinit var manager: AdManager

    constructor(manager: AdManager) : this() {
        this.manager = manager
    }

    enum class Type { ADP, FACEBOOK, ADMOB }

    var adId: String? = null
    var headline: String? = null
    var advertiser: String? = null
    var subject: String? = null
    var hotspot: String? = null
    var callToAction: String? = null
    var htmlOverride: String? = null

    abstract fun performClick(context: Context)

    abstract fun recordImpression(adManager: AdManager)

    /**
     * Binds the ad into the row's view; the result is what goes on screen.
     */
    abstract fun wrapView(context: Context, adView: View, adManager: AdManager): View
}
