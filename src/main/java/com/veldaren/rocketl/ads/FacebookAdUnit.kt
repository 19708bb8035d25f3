/*
 * Adapts a Facebook NativeAd to the app's AdUnit shape and binds it to an already inflated ad
 * layout. The constructor copies the ad's text into the inherited properties once. wrapView then
 * reads those properties, not the NativeAd. It finds each child view by tag or id, shows a child
 * only when its value is non-null, and loads image URLs with Glide. Last, it registers the whole
 * view with the NativeAd and starts loading the ad's media.
 */
package com.veldaren.rocketl.ads

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.veldaren.rocketl.R

class FacebookAdUnit(private val nativeAd: NativeAd) : AdUnit() {

    private var type: AdUnit.Type

    init {
        // The properties keep the values read here at construction, and wrapView binds from these
        // copies.
        headline = nativeAd.adHeadline
        advertiser = nativeAd.advertiserName
        subject = nativeAd.adLinkDescription
        body = nativeAd.adBodyText
        // hotspot and callToAction both receive the ad's call-to-action text, so they hold the
        // same string.
        hotspot = nativeAd.adCallToAction
        callToAction = nativeAd.adCallToAction
        adId = nativeAd.id
        type = Type.FACEBOOK
    }

    override fun performClick(context: Context) {
    }

    override fun recordImpression(manager: AdManager) {
    }


    /**
     * Every child lookup can return null, and every use goes through a safe call, so a layout that
     * lacks some of these children still binds the rest.
     */
    override fun wrapView(context: Context, view: View, adManager: AdManager): View {
        val adChoicesFrameLayout =
            view.findViewById<FrameLayout>(R.id.ad_adchoices_container)
        // The AdChoices view is always created, but it is attached only when the layout has the
        // container.
        val adChoicesView = AdChoicesView(context, nativeAd, true)
        adChoicesFrameLayout?.addView(adChoicesView)

        val mediaView = view.findViewWithTag<MediaView>("fbAdMediaView")
        val adIconView = view.findViewWithTag<AdIconView>("fbAdIconView")
        val headlineView = view.findViewWithTag<TextView>("headlineView")
        val bodyView = view.findViewWithTag<TextView>("bodyView")
        val advertiserView = view.findViewWithTag<TextView>("advertiserView")
        val calToAction = view.findViewWithTag<Button>("callToActionView")
        val priceView = view.findViewWithTag<TextView>("priceView")
        val storeView = view.findViewWithTag<TextView>("storeView")
        val imageView = view.findViewById<ImageView>(com.zaldario.sms.R.id.imageView)
        val iconView = view.findViewById<ImageView>(R.id.iconView)

        // Each field follows the same rule: GONE when the value is null so the layout collapses,
        // otherwise VISIBLE with the text set. For example, a null advertiser hides advertiserView
        // and leaves its old text in place.
        val hasHeadline = headline != null
        if (hasHeadline) {
            headlineView?.visibility = View.VISIBLE
        } else {
            headlineView?.visibility = View.GONE
        }

        if (hasHeadline) headlineView?.text = headline

        val hasAdvertiser = advertiser != null
        advertiserView?.visibility = if (hasAdvertiser) View.VISIBLE else View.GONE
        if (hasAdvertiser) advertiserView?.text = advertiser

        val hasBody = body != null
        bodyView?.visibility = if (hasBody) View.VISIBLE else View.GONE
        if (hasBody) bodyView?.text = body

        val hasPrice = price != null
        priceView?.visibility = if (hasPrice) View.VISIBLE else View.GONE
        if (hasPrice) priceView?.text = price

        val hasStore = store != null
        storeView?.visibility = if (hasStore) View.VISIBLE else View.GONE
        if (hasStore) storeView?.text = store

        val hasCallToAction = callToAction != null
        calToAction?.visibility = if (hasCallToAction) View.VISIBLE else View.GONE
        if (hasCallToAction) calToAction?.text = callToAction

        // Visibility depends only on the URL being present, and Glide fills the ImageView
        // asynchronously, possibly after this method has returned.
        val hasImageUrl = imageUrl != null
        imageView?.visibility = if (hasImageUrl) View.VISIBLE else View.GONE
        imageUrl?.let { imageUrl ->
            imageView?.let {
                Glide.with(context)
                    .load(imageUrl)
                    .into(it)
            }
        }

        val hasAdvertiserIconUrl = advertiserIconUrl != null
        iconView?.visibility = if (hasAdvertiserIconUrl) View.VISIBLE else View.GONE
        advertiserIconUrl?.let { imageUrl ->
            iconView?.let {
                Glide.with(context)
                    .load(imageUrl)
                    .into(it)
            }
        }

        // Hands the root view and the media views to the SDK so it can handle interaction on them.
        // This is done after all text is bound.
        nativeAd.registerViewForInteraction(view, mediaView, adIconView as MediaView?)
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL)
        // Returns the same view that was passed in, now populated; no wrapper view is created.
        return view
    }
}
