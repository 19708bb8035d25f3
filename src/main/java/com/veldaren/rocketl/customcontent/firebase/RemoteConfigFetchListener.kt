/*
 * Receives RemoteConfigManager's fetch outcome; the failure exception can be null.
 */
package com.veldaren.rocketl.customcontent.firebase

interface RemoteConfigFetchListener {
    fun onFetchComplete()

    fun onFetchFailed(e: Exception?)
}
