/*
 * Loads AdMob native ads for one placement, passes them to an AdCallback on the main thread, and
 * requests again every two hours. getAd builds a PublishSubject whose subscriber forwards each ad
 * to the callback and attaches video tracking. An interval observer builds a fresh AdLoader on
 * each tick, and that loader pushes fetched ads or load errors into the subject. The subject, its
 * subscription and the current loader are shared by getAd, the loader callbacks and destroy. Every
 * load, impression, click and failure is reported through Utils.trackEvent, along with an
 * attributes map started from the experiment config.
 */
package com.veldaren.rocketl.ads

import android.app.Application
import android.os.AsyncTask
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Serves one placement per instance; the impression URL is passed unchanged into every AdMobAdUnit
 * this manager emits.
 */
class AdMobNativeManager(val appContext: Application, val placement: Placement, val adMobImpressionUrl: String?) : AdManager() {
    /**
     * Holds every interval timer getAd creates. Each getAd call adds one more timer, and only
     * destroy disposes them.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()
    private var experimentManager = LauncherAppState.getInstance().experimentManager
    private val settingsItemPresenter = SettingsItemPresenter.getInstance(appContext)
    /**
     * Replaced on every getAd call. Loader callbacks read this field when they deliver, so they
     * push into whichever subject is current, not the one that existed when their request started.
     */
    private var subject: PublishSubject<AdUnit>? = null
    private var subjectDisposable: Disposable? = null
    /**
     * Built once at construction, so getAdUnitId, including its country tracking, runs here too.
     * Video events keep this id even if a later call would resolve a different unit.
     */
    private val adMobNativeVideoCallbacks = AdMobNativeVideoCallbacks(getAdUnitId(placement))
    private var adLoader: AdLoader? = null

    override fun getAd(callback: AdCallback) {
        // If the previous load is still running, the old subject and its subscription are dropped,
        // so the earlier callback gets no more results. The loader reference is cleared, but its
        // request is not cancelled here.
        if (adLoader != null && adLoader!!.isLoading) {
            subject = null

            subjectDisposable?.dispose()
            subjectDisposable = null
            adLoader = null
        }

        subject = PublishSubject.create()

        // Ads are emitted from AsyncTask threads and observed on the main thread. After the
        // subject sees onError or onComplete, it passes nothing more, so later ticks reach the
        // callback only after getAd builds a new subject.
        subjectDisposable = subject!!.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onAdFetched(it)
                // Video callbacks are attached after the callback has received the ad, and only
                // when the ad carries video.
                adMobNativeVideoCallbacks.setVideoContentCallbacks(it)
            }, {
                callback.onAdError(it)
            })

        // Load an ad right away and then again every two hours
        this.disposables.add(
            Observable.interval(0, 2, TimeUnit.HOURS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getAdObserver())
        )
    }

    /**
     * In the messenger launcher with ad-free enabled, returns an empty id before any tracking. The
     * finance launcher always gets the news tab unit, whatever the placement. Otherwise the SIM
     * country is reported first, then the placement picks a string resource; placements not listed
     * get an empty id.
     */
    override fun getAdUnitId(placement: Placement): String {
        val resources = appContext.resources
        var adId = ""
        if (LauncherUtils.isMessengerLauncher() && settingsItemPresenter.isAdFree) {
            return adId
        }

        if (LauncherUtils.isFinanceLauncher()) {
            return resources.getString(R.string.admob_news_tab_native_unit_id)
        }

        AdMobUtility.getUserDaysOut(appContext).toString()
        // Runs on every call that reaches this point, including each listener callback below,
        // since those call getAdUnitId again.
        trackCountryLocation(AdMobUtility.getCountryLocation(appContext).toString() + "")

        when (placement) {
            Placement.APPS_DRAWER -> adId = resources.getString(R.string.admob_apps_drawer_native_unit_id)
            Placement.NEWS_TAB -> adId = resources.getString(R.string.admob_news_tab_native_unit_id)
            Placement.NOTIFICATION_PANEL -> adId = resources.getString(R.string.admob_notif_panel_native_unit_id)
            Placement.SEARCH -> adId = resources.getString(R.string.admob_search_native_unit_id)
            Placement.HOME_BUTTON_SEARCH -> adId = resources.getString(R.string.admob_home_button_search_native_unit_id)
            Placement.STORE -> adId = resources.getString(R.string.admob_store_native_unit_id)
            Placement.WEATHER_TAB -> adId = resources.getString(R.string.admob_weather_tab_native_unit_id)
            Placement.UNIQUE_CONTENT -> {
                // The experiment flag is read on every call, so the same placement can resolve to
                // the CTA or non-CTA unit at different times.
                adId = if (LauncherAppState.getInstance().experimentManager.shouldShowCustomContentNativeAdUnitCta()) {
                    resources.getString(R.string.admob_unique_content_native_unit_cta_id)
                } else {
                    resources.getString(R.string.admob_unique_content_native_unit_id)
                }
            }
            Placement.OAUTH_FALLBACK -> adId = resources.getString(R.string.admob_oauth_fallback_native_unit_id)
            // Sports search shares the non-CTA unique content unit.
            Placement.SPORTS_SEARCH -> adId = resources.getString(R.string.admob_unique_content_native_unit_id)
            Placement.ADMOB_NATIVE_INBOX -> {
                adId = if (LauncherUtils.isMessengerHomeLauncher()) {
                    resources.getString(R.string.admob_native_inbox)
                } else {
                    resources.getString(R.string.admob_native_inbox)
                }
            }
            else -> {}
        }

        return adId
    }

    /**
     * Sends the event only when the code differs from the stored one, then stores it. With "US"
     * stored, "US" again sends nothing; "CA" sends one event and stores "CA".
     */
    private fun trackCountryLocation(countryIsoCodeToReport: String) {
        if (settingsItemPresenter.admobSimCountryLocation != countryIsoCodeToReport) {
            Utils.trackEvent("admob_sim_country_location", countryIsoCodeToReport)
            settingsItemPresenter.admobSimCountryLocation = countryIsoCodeToReport
        }
    }

    /**
     * Nothing is recorded here; impressions are reported from the loader's onAdImpression.
     */
    override fun recordImpression(adUnit: AdUnit) {}

    /**
     * Disposing the CompositeDisposable also disposes anything added to it later, so a getAd call
     * after destroy schedules no loads.
     */
    override fun destroy() {
        subjectDisposable?.dispose()
        disposables.dispose()
    }

    /**
     * Runs once per interval tick. Each tick builds a new AdLoader and overwrites the field, so
     * the isLoading checks elsewhere only see the latest loader.
     */
    private fun getAdObserver(): DisposableObserver<Long> {
        return object : DisposableObserver<Long>() {
            override fun onNext(aLong: Long) {
                // Skips work if a tick arrives after the observer was disposed.
                if (isDisposed) {
                    return
                }
                // The map from configMap gets the placement added. This same map object is
                // captured by this tick's ad callback and listener, so ad details written on fetch
                // also appear in later listener events.
                val attributes = experimentManager.configMap
                attributes["placement"] = placement.location

                val adUnitId = getAdUnitId(placement)
                adLoader = if (adUnitId == null) {
                    null
                } else {
                    AdLoader.Builder(appContext, adUnitId)
                        .forNativeAd { unifiedNativeAd ->
                            AsyncTask.execute {
                                Timber.i("Fetched %s", unifiedNativeAd.headline)
                                // toString on a null response gives the text "null", so every key
                                // is always present in the map.
                                attributes["ad_response_id"] = unifiedNativeAd.responseInfo?.responseId.toString()
                                attributes["ad_mediation_adapter_class_name"] = unifiedNativeAd.responseInfo?.mediationAdapterClassName.toString()
                                val mediationAdapterClassName = unifiedNativeAd.responseInfo?.mediationAdapterClassName.toString()
                                // Looks up the placement id of the mediation source that won,
                                // keyed by its adapter class name.
                                val placementId = AdMobUtility.getPlacementIdForWinningSource(unifiedNativeAd.responseInfo, mediationAdapterClassName)
                                attributes["placement_id"] = placementId.toString()
                                attributes["ad_headline"] = unifiedNativeAd.headline.toString()
                                attributes["ad_description"] = unifiedNativeAd.body.toString()
                                attributes["ad_cta"] = unifiedNativeAd.callToAction.toString()
                                attributes["ad_advertiser"] = unifiedNativeAd.advertiser.toString()

                                Timber.i("Admob native ad details map $attributes")
                                AdMobUtility.trackAdResponseInfo(unifiedNativeAd.responseInfo)
                                // Each ad is wrapped together with the impression URL, this
                                // manager and the shared attributes map.
                                subject?.onNext(
                                    AdMobAdUnit(unifiedNativeAd, adMobImpressionUrl, this@AdMobNativeManager, attributes)
                                )
                                // When no load is still running (or a newer getAd cleared the
                                // loader), the subject completes, and it ignores any later
                                // emissions.
                                if (adLoader == null || !adLoader!!.isLoading) {
                                    subject?.onComplete()
                                }
                            }
                        }
                        .withAdListener(object : AdListener() {
                            override fun onAdOpened() {
                                super.onAdOpened()
                                Timber.i("Admob native ad opened")
                                // Each listener event passes a freshly resolved unit id, which
                                // re-runs the country check.
                                Utils.trackEvent(
                                    "admob_native_ad_opened",
                                    getAdUnitId(placement),
                                    attributes,
                                    false
                                )
                            }

                            override fun onAdImpression() {
                                super.onAdImpression()
                                Timber.d("inbox admob :: Recording impression for admob native ad " + attributes["ad_response_id"])
                                Utils.trackEvent(
                                    "admob_native_ad_impression",
                                    getAdUnitId(placement),
                                    attributes,
                                    false
                                )
                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                Timber.i("Admob native ad loaded")
                                Utils.trackEvent(
                                    "admob_native_ad_loaded",
                                    getAdUnitId(placement),
                                    attributes,
                                    false
                                )
                            }

                            override fun onAdClosed() {
                                super.onAdClosed()
                                Timber.i("Admob native ad closed")
                                Utils.trackEvent(
                                    "admob_native_ad_closed",
                                    getAdUnitId(placement),
                                    attributes,
                                    false
                                )
                            }

                            override fun onAdClicked() {
                                super.onAdClicked()
                                Timber.i("Admob ad clicked")
                                Utils.trackEvent(
                                    "admob_native_ad_clicked",
                                    getAdUnitId(placement),
                                    attributes,
                                    false
                                )
                                // Clicks are also logged directly to Firebase Analytics with no
                                // parameters.
                                FirebaseAnalytics.getInstance(appContext)
                                    .logEvent("admob_native_ad_clicked", null)
                            }

                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                super.onAdFailedToLoad(adError)
                                // Failure attributes are a separate map; the shared attributes map
                                // is not included in this event.
                                val attrs = mapOf(
                                    "ad_id" to adUnitId,
                                    "error_code" to adError.code.toString(),
                                    "error_cause" to adError.cause.toString(),
                                    "error_message" to adError.message,
                                    "ad_response_id" to adError.responseInfo?.responseId.toString(),
                                    "ad_mediation_adapter_class_name" to adError.responseInfo?.mediationAdapterClassName.toString()
                                )
                                Utils.trackEvent(
                                    "admob_native_ad_failed_to_load",
                                    getAdUnitId(placement),
                                    attrs
                                )

                                AdMobUtility.trackAdResponseInfo(adError.responseInfo)

                                val errorMessage =
                                    "inbox admob :: AdLoader failed with error code ${adError.code} ${adError.message} ${adError.cause} ${adError.responseInfo}"
                                Timber.e(errorMessage)
                                // Ends the subject with an error. The callback's onAdError
                                // receives a Throwable carrying this message, and later ads from
                                // this subject are not delivered.
                                subject?.onError(Throwable(errorMessage))
                            }
                        })
                        .withNativeAdOptions(AdMobNativeAdOptions.buildAdOptions())
                        .build()
                }

                // A plain request with no extras, sent every tick.
                val adRequest = AdRequest.Builder().build()
                adLoader?.loadAd(adRequest)
            }

            /**
             * Timer errors are only logged; no callback is told.
             */
            override fun onError(e: Throwable) {
                Timber.e(" onError : %s", e.message)
            }

            override fun onComplete() {
                Timber.i(" onComplete")
            }
        }
    }

    /**
     * Every loader uses these options: video starts muted, and the media aspect ratio is requested
     * as landscape.
     */
    private class AdMobNativeAdOptions {
        companion object {
            private val mediaAspectRatio: Int
                get() = NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE

            fun buildAdOptions(): NativeAdOptions {
                val nativeAdOptions = NativeAdOptions.Builder()
                val videoOptions = VideoOptions.Builder()
                    .setStartMuted(true)
                    .build()
                nativeAdOptions.setVideoOptions(videoOptions)
                nativeAdOptions.setMediaAspectRatio(mediaAspectRatio)
                return nativeAdOptions.build()
            }
        }
    }

    /**
     * Every video event is tagged with the unit id fixed when the manager was built.
     */
    private class AdMobNativeVideoCallbacks(val adUnitId: String) {

        fun setVideoContentCallbacks(ad: AdUnit) {
            // takeIf leaves vc null for ads without video content, so those ads get no lifecycle
            // callbacks.
            val vc = ad.mediaContent?.videoController?.takeIf { it.hasVideoContent() }

            if (vc != null) {
                vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {

                    override fun onVideoStart() {
                        Timber.d("Video Started")
                        Utils.trackEvent("admob_native_ad_video_started", adUnitId)
                    }

                    override fun onVideoPlay() {
                        Timber.d("Video Played")
                        Utils.trackEvent("admob_native_ad_video_played", adUnitId)
                    }

                    override fun onVideoPause() {
                        Timber.d("Video Paused")
                        Utils.trackEvent("admob_native_ad_video_paused", adUnitId)
                    }

                    override fun onVideoEnd() {
                        Timber.d("Video Ended")
                        Utils.trackEvent("admob_native_ad_video_ended", adUnitId)
                    }

                    // The mute state is sent as the string "true" or "false".
                    override fun onVideoMute(isMuted: Boolean) {
                        Timber.d("Video Muted")
                        val attrs = mapOf(
                            "isMuted" to isMuted.toString()
                        )
                        Utils.trackEvent("admob_native_ad_video_muted", adUnitId, attrs)
                    }
                })
            }
        }
    }
}
