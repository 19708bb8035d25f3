package com.veldaren.rocketl.ads

import android.content.Context
import android.view.View

/**
 * A native ad served through the AdMob mediation, with the response it came in and the
 * parameters its impressions are tracked with.
 */
class AdMobAdUnit(
    val responseId: String?,
    manager: AdManager,
    val dataParams: Map<String, String>?
) : AdUnit(manager) {

    override fun performClick(context: Context) {}

    override fun recordImpression(adManager: AdManager) = adManager.recordImpression(this)

    override fun wrapView(context: Context, adView: View, adManager: AdManager): View {
        recordImpression(adManager)
        return adView
    }
}
