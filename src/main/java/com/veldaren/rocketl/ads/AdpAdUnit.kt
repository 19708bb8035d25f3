/*
 * Turns one ad's JSON payload into an ad unit that carries click and impression URLs plus
 * email-style display text, and handles that ad's clicks and impressions. A click adds any extra
 * query parameters to the click URL, logs analytics events, updates a click counter kept in
 * settings, and opens the URL in BrowserActivity. An impression is a GET through the ad manager's
 * async client. On success the manager records the impression, and a second GET for impressionUrl
 * runs on an IO coroutine through the shared OkHttp client. wrapView puts the supplied ad view
 * inside an AdUnitAdView and points its call-to-action button at performClick.
 */
package com.veldaren.rocketl.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpResponseHandler
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.browser.BrowserActivity
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.Utils

import cz.msebera.android.httpclient.Header

import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * All fields are read once in init from the JSON passed in, so impressionUrl and clickUrl never
 * change after construction.
 */
class AdpAdUnit(json: JSONObject, adManager: AdManager) : AdUnit(adManager) {
    val impressionUrl: String?
    private val clickUrl: String?

    init {
        val type = Type.ADP
        // JSONObject.optString returns an empty string for a missing key, so adId is never null,
        // unlike the fields read through the companion optString.
        adId = json.optString("AdId")
        impressionUrl = optString(json, "ImpressionUrl")
        clickUrl = optString(json, "ClickUrl")
        htmlOverride = optString(json, "HtmlOverrride")
        val emailContent = json.optJSONObject("EmailContent")
        emailContent?.let {
            headline = optString(emailContent, "From")
            advertiser = optString(emailContent, "From")
            subject = optString(emailContent, "Subject")
            body = optString(emailContent, "Body")
            hotspot = optString(emailContent, "Hotspot")
            hotspot?.let {
                // Turns HTML markup in the hotspot into plain text; for example "A &amp; B"
                // becomes "A & B".
                hotspot = Html.fromHtml(it).toString()
            }
            // A missing or JSON-null "CTA" falls back to "Get Started".
            callToAction = optString(emailContent, "CTA") ?: "Get Started"
            optString(emailContent, "AdvertiserUrl")
        }
    }

    override fun performClick(context: Context) {
        performClick(context, emptyMap())
    }

    /**
     * Does nothing when clickUrl is null, so no analytics are logged and no browser opens.
     */
    fun performClick(context: Context, params: Map<String, String>) {
        val settings = SettingsItemPresenter.getInstance(context)
        var url = clickUrl
        if (url != null) {
            if (params.isNotEmpty()) {
                try {
                    val builder = Uri.parse(url).buildUpon()
                    for (entry in params.entries) builder.appendQueryParameter(entry.key, entry.value)
                    url = builder.build().toString()
                } catch (e: java.lang.Exception) {
                    Timber.e("There was an issue trying to append params to an ADP click url: url = $url")
                }
            }
            val bundle = Bundle()
            bundle.putString("clickUrl", url)
            FirebaseAnalytics.getInstance(context).logEvent("adp_ad_click", bundle)
            val nowTime = Date().time
            // True when at most 7 days have passed since the stored period start. The counter is
            // raised on every click, but it is reset only inside that window. Trace: with a start
            // 2 days ago and a count of 4, this click makes 5, so the count goes to 0, the start
            // becomes now and "yahoo_ad_click" is logged.
            val isInDayPeriod = nowTime - settings.yahooAdDayPeriod <= TimeUnit.DAYS.toMillis(7)
            settings.yahooAdClicks = settings.yahooAdClicks + 1
            if (isInDayPeriod && settings.yahooAdClicks >= 5) {
                settings.yahooAdClicks = 0
                settings.yahooAdDayPeriod = nowTime
                FirebaseAnalytics.getInstance(context).logEvent("yahoo_ad_click", bundle)
            }
            Timber.v("AdpAdUnit clickUrl: $url")
            val uri = Uri.parse(url)
            // The intent is built from the application context but started from the caller's
            // context.
            val intent = Intent(LauncherApp.application, BrowserActivity::class.java)
            intent.action = "com.zaldario.sms.action.BROWSER"
            intent.data = uri
            context.startActivity(intent)
        }
    }

    private fun recordImpressionFromUrl(url: String, params: Map<String, String> = emptyMap()) {
        var url = url
        if (params.isNotEmpty()) {
            try {
                val builder = Uri.parse(url).buildUpon()
                for (entry in params.entries) {
                    builder.appendQueryParameter(entry.key, entry.value)
                }
                url = builder.build().toString()
            } catch (e: java.lang.Exception) {
                Timber.e("There was an issue in trying to parse an impression url as a URI, skipping appending additional params. (url = $url)")
            }
        }
        // The request goes through the manager's async client, and the outcome arrives in the
        // callbacks below.
        manager.client.get(LauncherApp.application, url, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                // The manager is told about the impression only after the request succeeds.
                manager.recordImpression(this@AdpAdUnit)
                // Moves the OkHttp call off the callback thread, because execute() blocks. Any
                // exception from it is caught and not rethrown.
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        var response: Response? = null
                        impressionUrl?.let { impressionUrl ->
                            val request = Request.Builder()
                                .url(impressionUrl)
                                .get()
                                .build()
                            try {
                                // Do silent background request to the impression url
                                response = LauncherApp.okHttpClient.newCall(request).execute()
                            } catch (e: Exception) {
                                val message = e.localizedMessage
                            }
                        }
                        // Closes the response to free its connection. It stays null if
                        // impressionUrl is null or the call threw.
                        response?.close()
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                // Reports the ad id, the HTTP status and the exception's class name. The error
                // name is null when no Throwable is given.
                Utils.trackEvent("adp_impression_request_failure", null, mapOf(
                    "adId" to adId,
                        "code" to statusCode.toString(),
                        "error" to error?.javaClass?.simpleName), false)
            }
        });
    }

    override fun recordImpression(adManager: AdManager) {
        // No request is made when impressionUrl is null.
        impressionUrl?.also { impressionUrl ->
            recordImpressionFromUrl(impressionUrl)
        }
    }

    override fun wrapView(context: Context, adView: View, adManager: AdManager): View {
        val wrapperView = AdUnitAdView(context)
        wrapperView.adUnit = this
        wrapperView.adManager = adManager
        wrapperView.addView(adView, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Views are looked up by tag, and a missing tag gives null, so those steps are skipped.
        val callToActionView = adView.findViewWithTag<Button>("callToActionView")
        callToActionView?.also { callToActionView ->
            callToActionView.text = callToAction
        }
        val positionTextView = adView.findViewWithTag<TextView>("positionTextView")
        callToActionView?.also { callToActionView ->
            callToActionView.setOnClickListener {
                positionTextView?.also {
                    Timber.d("Ad unit clicked " + it.text)
                    val eventParams = hashMapOf(
                        "headline" to headline.toString(),
                        "adId" to adId.toString())
                    Utils.trackEvent("mh_inbox_ad_clicked", it.text.toString())
                }
                performClick(context)
            }
        }
        return wrapperView
    }

    companion object {
        /**
         * Returns null for both a missing key and an explicit JSON null, instead of an empty
         * string.
         */
        fun optString(json: JSONObject, key: String): String? {
            return if (!json.isNull(key)) json.optString(key, null) else null
        }
    }
}
