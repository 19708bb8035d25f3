package com.veldaren.rocketl.customcontent.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber

/**
 * Fetches the remote config and activates it; the listener hears the outcome on the main thread.
 */
object RemoteConfigManager {

    fun fetch(listener: RemoteConfigFetchListener) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.fetch()
            .onSuccessTask { remoteConfig.activate() }
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Timber.d("Remote config fetched, activated: %s", task.result)
                    listener.onFetchComplete()
                } else {
                    listener.onFetchFailed(task.exception)
                }
            }
    }
}
