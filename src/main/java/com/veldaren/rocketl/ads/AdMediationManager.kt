package com.veldaren.rocketl.ads

/**
 * Native ads through the AdMob mediation. No ad network is reachable here (the ad SDKs are
 * stand-ins), so every request ends without an ad.
 */
class AdMediationManager : AdManager() {

    override fun getAd(callback: AdCallback) {
        callback.onAdError(IllegalStateException("No ad network available"))
    }

    override fun destroy() {}
}
