/*
 * Serves as the base for ad sources: subclasses supply getAd, which reports back through
 * AdCallback, and destroy, while the base holds an AsyncHttpClient and an impression tally.
 * recordImpression raises the in-memory count for an ad id, then rewrites the whole tally as JSON
 * to a private app file on an RxJava io thread.
 */
package com.veldaren.rocketl.ads

import android.content.Context
import com.loopj.android.http.AsyncHttpClient
import com.veldaren.rocketl.LauncherApp
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

abstract class AdManager {

    val client: AsyncHttpClient

    abstract fun getAd(callback: AdCallback)

    interface AdCallback {
        fun onAdFetched(adUnit: AdUnit)
        fun onAdError(error: Throwable)
    }

    abstract fun destroy()

    open fun getAdUnitId(placement: Placement): String? {
        return null
    }

    protected val impressions = LinkedHashMap<String, Long>()

    init {
        client = AsyncHttpClient()
    }


    open fun recordImpression(adUnit: AdUnit) {
        // Ads with no id share the "-1" bucket, so two such impressions leave a count of 2 under
        // "-1".
        val adId = adUnit.adId ?: "-1"
        val currentCount = impressions[adId] ?: 0
        impressions[adId] = currentCount + 1
       Observable.fromCallable { storeImpressions() }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    /**
     * MODE_PRIVATE replaces earlier content, so the file holds the full current map. It returns
     * false after an IOException, and recordImpression ignores that result.
     */
    private fun storeImpressions(): Boolean {
        val json = JSONObject()
        for (i in 0 until impressions.size) {
            val key = impressions.keys.toList()[i]
            val value = impressions[key]

            try {
                json.putOpt(key, value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        val jsonString = json.toString()
        try {
            val fos = LauncherApp.application.openFileOutput("impressions.json", Context.MODE_PRIVATE)
            fos.write(jsonString.toByteArray())
            fos.close()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }
}
