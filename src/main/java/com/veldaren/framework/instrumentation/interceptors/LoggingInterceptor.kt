/*
 * Logs each request's method, URL and status code at debug level once its response comes back
 * through the OkHttp chain, and returns the response unchanged.
 */
package com.veldaren.framework.instrumentation.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Logs each tracking request and the status it got.
 */
class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Timber.d("%s %s -> %d", request.method(), request.url(), response.code())
        return response
    }
}
