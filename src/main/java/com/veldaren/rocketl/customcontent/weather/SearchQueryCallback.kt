/*
 * Takes the finished search URL, records the query in the weather view's history and runs the
 * search there. Parsing and tracking run on an io thread, and the view calls are made on the main
 * thread.
 */
package com.veldaren.rocketl.customcontent.weather

import android.net.Uri

import com.veldaren.rocketl.search.SearchUtils
import com.veldaren.rocketl.util.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchQueryCallback
(private val weatherView: MaterialWeatherView, private val query: String, private val location: String,
 private val openSource: String) : SearchUtils.SearchUrlCallback {
    override fun onSearchUrlReady(url: String?) {
        Observable.fromCallable {
            // Tracking happens only for URLs containing google.com; a null url throws inside the
            // callable, so the error handler prints the stack trace and no search runs.
            if(url!!.contains("google.com"))  Utils.trackSearch(query, location, openSource)
            Uri.parse(url!!)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ uri ->
                    weatherView.addItemToHistory(query, uri.toString())
                    weatherView.search(uri, openSource, location)
                }, { throwable -> throwable.printStackTrace() })
    }
}
