/*
 * Reads a JSON resource into a Config object, fills its app section with values from CCUtility,
 * and keeps the result in a volatile companion singleton. getConfig builds a Core only on the
 * first call; later calls return the cached Config. getConfigInternal only reads that cache, so it
 * returns null until getConfig has run.
 */
package com.rm.coreconfig

import android.content.Context
import com.rm.tracking.EventTrackingListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class Core<T>(
    private val context: Context,
    private val rawResId: Int,
    private val buildConfig: Class<T>,
    eventTrackingListener: EventTrackingListener
) {
    /**
     * Property initializers run before the init block, so the decoded config already exists when
     * init overwrites its app fields.
     */
    private var config: Config = Json.decodeFromString(Config.serializer(), readJsonConfig())

    init {
        coreConfigTrackingListener = eventTrackingListener
        CCUtility(context, buildConfig).let {
            config.app.apply {
                versionCode = it.getVersionCode()
                versionName = it.getVersionName()
                pubId = it.getPublisherId(config.app.applicationId)
                uuid = it.getUUID()

                // userClass is set later, on a background coroutine, so early readers of the
                // Config may still see its previous value.
                GlobalScope.launch {
                    uuid?.let { uuid ->
                        userClass = it.getUserClass(uuid)
                    }
                }
            }
        }
    }

    private fun readJsonConfig(): String {
        return context.resources.openRawResource(rawResId)
            .bufferedReader().use { it.readText() }
    }

    companion object {
        @Volatile private var instance: Config? = null
        var coreConfigTrackingListener: EventTrackingListener? = null
            private set

        fun <T> getConfig(
            context: Context,
            rawResId: Int,
            buildConfig: Class<T>,
            eventTrackingListener: EventTrackingListener
        ): Config? {
            // The volatile read avoids locking once the cache is set, and the second check inside
            // the lock stops two racing callers from each building a Core.
            return instance ?: synchronized(Config::class.java) {
                if (instance == null) {
                    instance = context.run {
                        Core(this, rawResId, buildConfig, eventTrackingListener)
                    }.config
                }
            }.let { instance }
        }

        /**
         * Returns the cache only when the given class's package string contains com.rm; otherwise
         * it returns null, even if the cache is set.
         */
        fun <T> getConfigInternal(buildConfig: Class<T>): Config? {
            val packageName: String? = buildConfig.getPackage()?.toString()

            if (packageName == null || !packageName.contains("com.rm")) {
                return null
            }
            return instance
        }
    }
}
