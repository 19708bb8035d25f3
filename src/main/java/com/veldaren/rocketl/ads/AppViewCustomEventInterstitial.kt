/*
 * Adapts this app's native interstitials to the Google Mobile Ads custom-event mediation API.
 * requestInterstitialAd maps the mediation parameter string to a Placement, builds a
 * NativeInterstitialManager for it, sends that manager's callbacks to the mediation listener
 * through NativeInterstitialEventForwarder, and starts the fetch. showInterstitial uses the same
 * manager, so it must come after a request, because reading the unset lateinit field throws
 * UninitializedPropertyAccessException.
 */
package com.veldaren.rocketl.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.veldaren.rocketl.ads.nativeAds.NativeInterstitialManager

import timber.log.Timber

class AppViewCustomEventInterstitial : CustomEventInterstitial {
    private lateinit var mSampleInterstitial: NativeInterstitialManager

    override fun requestInterstitialAd(context: Context, listener: CustomEventInterstitialListener, s: String?, mediationAdRequest: MediationAdRequest, bundle: Bundle?) {
        Timber.d("requestInterstitialAd")
        var label = "unknown"
        if (bundle != null) {
            // The placement label comes from the "label" extra. It stays "unknown" when the bundle
            // or the key is absent.
            label = bundle.getString("label") ?: label
        }
        // A null or unrecognised parameter string falls back to APP_VIEW_CUSTOM_EVENT.
        val placement = when (s) {
            "walkthrough_placement" -> Placement.WALKTHROUGH
            "notification_panel_placement" -> Placement.NOTIFICATION_PANEL
            "search_activity_placement" -> Placement.SEARCH
            "store_activity_placement" -> Placement.STORE
            "weather_tab_placement" -> Placement.WEATHER_TAB
            "news_tab_placement" -> Placement.NEWS_TAB
            "inbox_tab_placement" -> Placement.UNIQUE_CONTENT
            else -> Placement.APP_VIEW_CUSTOM_EVENT
        }

        // Requires the context to be an Activity, since the cast throws ClassCastException
        // otherwise.
        mSampleInterstitial = NativeInterstitialManager(context as Activity, placement, label)
        mSampleInterstitial.adListener = NativeInterstitialEventForwarder(listener)
        mSampleInterstitial.fetchAd()
    }

    /**
     * Show the ad.
     */
    override fun showInterstitial() {
        Timber.d("showInterstitial")
        mSampleInterstitial.show()
    }

    override fun onDestroy() {
    }

    override fun onPause() {

    }

    override fun onResume() {

    }
}
