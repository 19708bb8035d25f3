/*
 * Fetches store listings over HTTP as RxJava Observables. Each call runs a blocking OkHttp GET
 * inside fromCallable, so the request runs on whatever scheduler the subscriber chooses. Then map
 * reads the body as a JSON array and deserialises each element with Gson. Both the featured list
 * and the per-type list are parsed as StoreIconPack, which is then used both as a StoreFeatureItem
 * and as a StoreItem.
 */
package com.veldaren.rocketl.store

import com.google.gson.Gson
import com.veldaren.rocketl.store.model.StoreIconPack
import com.veldaren.rocketl.store.model.StoreItem
import com.veldaren.rocketl.store.ui.StoreFeatureItem
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray

class StoreDataImpl : StoreData {
    private val gson = Gson()

    override fun fetchFeaturedItems(): Observable<List<StoreFeatureItem>> {
        return Observable.fromCallable {
            val client = OkHttpClient()
            val request = Request.Builder()
                    .url("https://store-api.example/getFeaturedItems")
                    .get().build()

            // execute() blocks and throws on network failure, which reaches the subscriber as
            // onError; HTTP error statuses do not throw here.
            val res = client.newCall(request).execute()
            return@fromCallable res
        }.map { res ->
            val featuredApps = mutableListOf<StoreFeatureItem>()
            // string() reads the whole body; text that is not a JSON array makes JSONArray throw,
            // which also ends the stream with onError.
            val body = res.body()?.string()
            val array = JSONArray(body)
            for (i in 0 until array.length()) {
                // Each element is turned back into text so Gson can parse it on its own.
                val json = array.getJSONObject(i).toString()
                val featureItem: StoreFeatureItem = gson.fromJson(json, StoreIconPack::class.java)
                featuredApps.add(featureItem)
            }
            return@map featuredApps
        }
    }

    override fun fetchItems(type: String): Observable<List<StoreItem>> {
        return Observable.fromCallable {
            val client = OkHttpClient()
            val request = Request.Builder()
                    .url("https://store-api.example/getItems?type=$type")
                    .get().build()

            val res = client.newCall(request).execute()
            return@fromCallable res
        }.map { res ->
            val apps = mutableListOf<StoreItem>()
            val body = res.body()?.string()
            val array = JSONArray(body)
            for (i in 0 until array.length()) {
                val json = array.getJSONObject(i).toString()
                val storeItem: StoreItem = gson.fromJson(json, StoreIconPack::class.java)
                apps.add(storeItem)
            }
            return@map apps
        }
    }
}
