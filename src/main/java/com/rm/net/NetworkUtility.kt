/*
 * Runs one blocking OkHttp GET per call on the IO dispatcher and returns the response body as
 * text, or null on a non-2xx status or any exception. The caller's tag names the Timber log.
 * successMessage is logged at debug level, and failureMessage at warn together with the status
 * code or exception.
 */
package com.rm.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Plain GET requests for the core modules; failures give null.
 */
class NetworkUtility(private val client: OkHttpClient = OkHttpClient()) {

    suspend fun get(url: String, tag: String, successMessage: String, failureMessage: String): String? =
        withContext(Dispatchers.IO) {
            try {
                // use closes the response, and with it the body, after either branch has run.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) {
                        Timber.tag(tag).d(successMessage)
                        response.body()?.string()
                    } else {
                        Timber.tag(tag).w("$failureMessage: HTTP ${response.code()}")
                        null
                    }
                }
            } catch (e: Exception) {
                Timber.tag(tag).w(e, failureMessage)
                null
            }
        }
}
