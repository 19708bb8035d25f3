/*
 * Wraps the consent SDK for one publisher ID to answer whether the device is in the EEA (or its
 * location is unknown) and whether the user chose personalized ads, and to show the consent form.
 * Each lookup caches its first answer in a nullable field and answers later calls from that cache
 * without a new request. requestGdprConsent clears both caches before loading the form, so lookups
 * after it query the SDK again. Results go to GdprLocationCallback or GdprConsentCallback, and a
 * null callback is simply skipped.
 */
package com.veldaren.framework.instrumentation

import android.content.Context
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import java.net.URL
import timber.log.Timber

class GdprHelper(
    context: Context,
    private val pubId: String,
    private val privacyUrl: String,
    debugGdpr: Boolean
) {

    /**
     * This is the shared SDK instance, so the debug geography set in init applies to every request
     * this helper makes.
     */
    private var consentInformation: ConsentInformation = ConsentInformation.getInstance(context)
    private var consentForm: ConsentForm? = null

    /**
     * These are cached lookup results; null means not yet known, and the next call then sends a
     * fresh request.
     */
    private var hasGrantedConsent: Boolean? = null
    private var isInsideEea: Boolean? = null

    init {
        // With debugGdpr the SDK treats the device as inside the EEA; otherwise debug geography is
        // turned off.
        consentInformation.debugGeography = if (debugGdpr) {
            DebugGeography.DEBUG_GEOGRAPHY_EEA
        } else {
            DebugGeography.DEBUG_GEOGRAPHY_DISABLED
        }
    }

    /**
     * Provide access to whether the device is in the European Economic Area
     */
    fun isInEuropeanEconomicArea(callback: GdprLocationCallback?) {
        val publisherIds = arrayOf(pubId)
        // A cached answer is returned synchronously, before any request is made.
        if (isInsideEea != null) {
            callback?.onLocationDetermined(isInsideEea!!)
            return
        }
        consentInformation.requestConsentInfoUpdate(
            publisherIds,
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    isInsideEea = consentInformation.isRequestLocationInEeaOrUnknown
                    callback?.onLocationDetermined(consentInformation.isRequestLocationInEeaOrUnknown)
                }

                // A failed update still caches and reports the SDK's location flag, so the
                // callback gets a location rather than an error.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    Timber.e(errorDescription)
                    isInsideEea = consentInformation.isRequestLocationInEeaOrUnknown
                    callback?.onLocationDetermined(consentInformation.isRequestLocationInEeaOrUnknown)
                }
            }
        )
    }

    /** If possible, determines whether the user has granted GDPR consent */
    fun hasGrantedGdprConsent(callback: GdprConsentCallback?) {
        val status = consentInformation.consentStatus
        val publisherIds = arrayOf(pubId)
        // Only a cached true or false answers immediately; errors are never cached, so a failed
        // lookup is retried on the next call.
        if (hasGrantedConsent != null) {
            if (hasGrantedConsent == true) {
                callback?.onConsentGranted()
            } else if (hasGrantedConsent == false) {
                callback?.onConsentDenied()
            }
            return
        }
        consentInformation.requestConsentInfoUpdate(
            publisherIds,
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // Only PERSONALIZED counts as granted; NON_PERSONALIZED and UNKNOWN are both
                    // cached as denied.
                    when (status) {
                        ConsentStatus.PERSONALIZED -> {
                            hasGrantedConsent = true
                            callback?.onConsentGranted()
                        }
                        else -> {
                            hasGrantedConsent = false
                            callback?.onConsentDenied()
                        }
                    }
                }

                override fun onFailedToUpdateConsentInfo(s: String) {
                    Timber.e(s)
                    callback?.onConsentError(s)
                }
            }
        )
    }

    /**
     * Requests GDPR Consent by displaying the dialog to the user, clearing
     * the cached consent and location results first
     */
    fun requestGdprConsent(context: Context, callback: GdprConsentCallback?) {
        // Clearing both caches makes later lookups query the SDK again instead of returning
        // answers from before the form.
        hasGrantedConsent = null
        isInsideEea = null
        // The form is kept in a field so the load listener can show it; URL throws
        // MalformedURLException if privacyUrl is not a valid URL.
        consentForm = ConsentForm.Builder(context, URL(privacyUrl))
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // The form is shown only once asynchronous loading, started by load() below,
                    // completes.
                    consentForm?.show()
                }

                override fun onConsentFormOpened() {
                    // Consent form was opened.
                }

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus?,
                    b: Boolean?
                ) {

                    // A null status falls to the else branch and sends no callback; nothing is
                    // cached here, so hasGrantedGdprConsent re-queries afterwards.
                    when (consentStatus) {
                        ConsentStatus.PERSONALIZED -> {
                            callback?.onConsentGranted()
                        }
                        ConsentStatus.NON_PERSONALIZED -> {
                            callback?.onConsentDenied()
                        }
                        ConsentStatus.UNKNOWN -> {
                            callback?.onConsentDenied()
                        } else -> {}
                    }
                    // This drops the reference to the closed form so it is not shown again.
                    consentForm = null
                }

                override fun onConsentFormError(s: String) {
                    callback?.onConsentError(s)
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        // This starts loading; showing follows in onConsentFormLoaded.
        consentForm?.load()
    }
}
