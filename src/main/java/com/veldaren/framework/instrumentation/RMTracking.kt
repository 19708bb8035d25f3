/*
 * Collects tracking parameters, adds product identifiers and the caller's values, and sends them
 * as GET query strings to an event or search endpoint through OkHttp. trackEvent and trackSearch
 * first ask TrackingHelper for a base data map. On an io thread they fill that map and hand it to
 * processGdpr, which checks the European Economic Area location and consent before sendRequest
 * fires the request. The same GdprHelper serves both the tracking path and the public GDPR
 * methods. Builder supplies default endpoints and an HTTP client with a logging interceptor.
 */
package com.veldaren.framework.instrumentation

import android.app.Application
import android.content.Context
import android.net.Uri
import com.veldaren.framework.instrumentation.interceptors.LoggingInterceptor
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

open class RMTracking(context: Context, private val product: Product, private val httpClient: OkHttpClient, private val eventEndpointUrl: String, private val searchEndpointUrl: String, debugGdpr: Boolean) {

    /**
     * Consulted only from trackEventInternal, so pending retention events are checked on event
     * sends but not on searches.
     */
    private val retentionTracking: RetentionTracking = RetentionTracking(context)
    internal val gdprHelper: GdprHelper = GdprHelper(context, product.adMobPublisherId, product.privacyTermsUrl, debugGdpr)
    private val helper: TrackingHelper = TrackingHelper(context, gdprHelper)

    fun setRetentionMilestoneListener(milestoneListener: RetentionTracking.RetentionMilestoneListener) =
        retentionTracking.setRetentionMilestoneListener(milestoneListener)

    fun getDataMap(callback: DataMapCallback) {
        helper.getDataMap(product, callback)
    }

    fun getMinifiedJsonData(callback: MinifiedJsonCallback, adId: String?) {
        helper.getMinifiedJson(product, callback, adId)
    }

    val userClass: String
        get() = helper.userClass

    fun getUUID(): String? = helper.uuid

    @JvmOverloads
    fun trackEvent(name: String, map: Map<String, String> = mutableMapOf()) {
        // Keys are written in a fixed order: the event name, then the product params, then the
        // caller's map. A caller entry keyed "event" or "pubid" therefore replaces the value set
        // earlier.
        helper.getDataMap(product, object : DataMapCallback {
            override fun onReady(eventMap: MutableMap<String, String>) {
                // The map is filled and sent on an io thread. Any exception thrown there is logged
                // with Timber and the event is dropped.
                Observable.fromCallable {
                    eventMap["event"] = name
                    putProductParams(eventMap)
                    eventMap.putAll(map)
                    trackEventInternal(eventMap)
                }.subscribeOn(Schedulers.io())
                    .subscribe({ /* Do nothing */ }, { error -> Timber.e(error) })
            }
        })
    }

    /**
     * The retention check runs before this event enters the GDPR step, and this instance is handed
     * to RetentionTracking for that check.
     */
    internal fun trackEventInternal(eventMap: Map<String, String>) {
        retentionTracking.checkForPendingRetentionEvents(this)
        processGdpr(eventEndpointUrl, eventMap)
    }


    fun trackSearch(query: String, map: Map<String, String>) {
        helper.getDataMap(product, object : DataMapCallback {
            override fun onReady(eventMap: MutableMap<String, String>) {
                Observable.fromCallable {
                    eventMap["event"] = "search"
                    putProductParams(eventMap)
                    eventMap.putAll(map)
                    // searchTerm is set after the caller's map, so the caller cannot override it.
                    // URLEncoder turns a space into "+", and appendQueryParameter in sendRequest
                    // then encodes that "+" again as "%2B".
                    eventMap["searchTerm"] = URLEncoder.encode(query, "utf-8")
                    trackSearchInternal(eventMap)
                }.subscribeOn(Schedulers.io())
                    .subscribe({ /* Do nothing */ }, { error -> Timber.e(error) })
            }
        })
    }

    /**
     * Unlike trackEventInternal, this skips the retention check.
     */
    internal fun trackSearchInternal(eventMap: Map<String, String>) {
        processGdpr(searchEndpointUrl, eventMap)
    }

    private fun processGdpr(endpoint: String, eventMap: Map<String, String>) {
        gdprHelper.isInEuropeanEconomicArea(object : GdprLocationCallback {
            override fun onLocationDetermined(result: Boolean) {
                // Inside the EEA the map is sent unchanged only when consent is granted. A denial
                // or a consent error strips the GDPR parameters first, but the request is still
                // sent in all three cases. Outside the EEA the map goes out as is.
                if (result) {
                    gdprHelper.hasGrantedGdprConsent(object : GdprConsentCallback {
                        override fun onConsentGranted() = sendRequest(endpoint, eventMap)

                        override fun onConsentDenied() {
                            TrackingHelper.removeGdprParams(eventMap)
                            sendRequest(endpoint, eventMap)
                        }

                        override fun onConsentError(message: String) {
                            TrackingHelper.removeGdprParams(eventMap)
                            sendRequest(endpoint, eventMap)
                        }
                    })
                } else {
                    sendRequest(endpoint, eventMap)
                }
            }
        })
    }


    internal fun sendRequest(endpoint: String, eventMap: Map<String, String>) {
        // execute() blocks, which is why the call runs on the io scheduler. Failures such as
        // network errors are logged and otherwise ignored. Each map entry becomes one query
        // parameter appended after any query the endpoint already has.
        Observable.fromCallable {
            val uriBuilder = Uri.parse(endpoint).buildUpon()
            for (key in eventMap.keys) {
                uriBuilder.appendQueryParameter(key, eventMap[key])
            }
            val uri = uriBuilder.build()
            val request = Request.Builder().url(uri.toString()).build()
            httpClient.newCall(request).execute()
        }.subscribeOn(Schedulers.io())
            .subscribe({ /* Do nothing */ }, { e -> Timber.e(e) })
    }

    /**
     * Overwrites any existing values for these six keys. Both appname and src receive
     * product.appName.
     */
    internal fun putProductParams(eventMap: MutableMap<String, String>) {
        eventMap["pubid"] = product.publisherId
        eventMap["subid"] = product.subId
        eventMap["placement"] = product.placement
        eventMap["productid"] = product.productId
        eventMap["appname"] = product.appName
        eventMap["src"] = product.appName
    }

    /**
     * These open methods delegate to the same GdprHelper that processGdpr calls directly.
     * Overriding them therefore does not change the checks used when tracking.
     */
    open fun isInEuropeanEconomicArea(callback: GdprLocationCallback?) =
        gdprHelper.isInEuropeanEconomicArea(callback)

    open fun hasGrantedGdprConsent(callback: GdprConsentCallback?) =
        gdprHelper.hasGrantedGdprConsent(callback)

    open fun requestGdprConsent(context: Context, consentCallback: GdprConsentCallback?) =
        gdprHelper.requestGdprConsent(context, consentCallback)

    /**
     * The context comes from the application, so the built instance keeps the application context
     * rather than the caller's.
     */
    class Builder(application: Application, private val product: Product) {
        private var logInterceptor: Interceptor? = LoggingInterceptor()
        private val context: Context = application.applicationContext
        // Stays null, so build creates a new client.
        private var httpClient: OkHttpClient? = null
        private var debugGdpr: Boolean = false
        private var eventEndpoint: String

        private var searchEndpoint: String

        init {
            this.eventEndpoint = "https://events.example/app/launcher/event"
            this.searchEndpoint = "https://events.example/app/launcher/event"
        }

        fun eventEndpoint(eventEndpoint: String): Builder {
            this.eventEndpoint = eventEndpoint
            return this
        }

        fun searchEndpoint(searchEndpoint: String): Builder {
            this.searchEndpoint = searchEndpoint
            return this
        }


        // A client is created only when none was set, and the logging interceptor is added only
        // when it is non-null. debugGdpr reaches the constructor as false, since nothing here
        // changes it.
        fun build(): RMTracking {
            if (httpClient == null) {
                val httpClientBuilder = OkHttpClient.Builder()
                if (logInterceptor != null) {
                    httpClientBuilder.addInterceptor(logInterceptor!!)
                }
                httpClient = httpClientBuilder.build()
            }
            return RMTracking(context, product, httpClient!!, eventEndpoint, searchEndpoint, debugGdpr)
        }
    }

    companion object


}
