/*
 * Holds app-wide helpers, most of which enrich analytics events and send them through the tracker
 * held by the application's component graph. Every trackEvent overload funnels into
 * trackEventInternal, which merges experiment config, the default app's label, the event source,
 * the caller's map and a pseudo ID into one param map before calling eventTracking. As side
 * effects it records default-launcher state, may grant a one-time cash bonus and may swap
 * messaging topics. The pseudo ID comes from default preferences and, on first use, from Firebase
 * Analytics under the shared mutex. Search tracking, query-string building and URL domain trimming
 * sit alongside.
 */
package com.veldaren.rocketl.util

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.res.Resources
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.veldaren.framework.instrumentation.MinifiedJsonCallback
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.defaultlauncher.DefaultLauncher
import com.veldaren.rocketl.eventracking.LauncherTracker
import com.veldaren.rocketl.settings.SettingsItemPresenter
import cz.msebera.android.httpclient.util.TextUtils
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import timber.log.Timber

object Utils {
    // Serializes the pseudo ID lookup so it is fetched and stored only once.
    private val mutex = Mutex()
    @JvmStatic
    fun convertDpToPixels(dp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, which becomes 26.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Tracks the event after a delay.
     */
    @JvmStatic
    @JvmOverloads
    fun launchDelayTrackEvent(
        event: String,
        eventSource: String? = null,
        params: Map<String, String>? = null,
        includeDefault: Boolean = false,
        delayMillis: Long = 10_000
    ) {
        // Each call makes its own scope with no parent job, and nothing keeps a reference to it,
        // so a scheduled event cannot be cancelled once launched.
        CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            Timber.d("delayed event")
            trackEventInternal(event, eventSource, params, includeDefault)
        }
    }

    /**
     * Tracks event.
     *
     * @param event         a name of the event.
     * @param map           the params associated with the event.
     * @param includeDefault if the name of the current default app should be added.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        event: String,
        eventSource: String? = null,
        map: Map<String, String>? = null,
        includeDefault: Boolean = false
    ) {
            trackEventInternal(event, eventSource, map, includeDefault)
    }

    /**
     * The older call form, with the caller's context second; the context is not needed.
     */
    @JvmStatic
    fun trackEvent(event: String, context: Context?) = trackEventInternal(event, null, null, false)

    @JvmStatic
    fun trackEvent(event: String, context: Context?, includeDefault: Boolean) =
        trackEventInternal(event, null, null, includeDefault)

    @JvmStatic
    fun trackEvent(event: String, context: Context?, eventSource: String?, includeDefault: Boolean) =
        trackEventInternal(event, eventSource, null, includeDefault)

    @JvmStatic
    fun trackEvent(
        event: String,
        context: Context?,
        eventSource: String?,
        map: Map<String, String>?,
        includeDefault: Boolean
    ) = trackEventInternal(event, eventSource, map, includeDefault)

    /**
     * The whole body runs inside one try, so any failure, including the cast of the application,
     * is printed and the event is dropped instead of reaching the caller.
     */
    private fun trackEventInternal(
        event: String,
        eventSource: String?,
        map: Map<String, String>?,
        includeDefault: Boolean
    ) {
        // Keys are written in a fixed order: config, currentbrowser, EventSource, caller map,
        // UserPseudoId. A later key replaces an earlier one with the same name, so the caller's
        // map can override EventSource but not UserPseudoId.
        val params = HashMap<String, String>()
        try {
            val launcherApp = LauncherApp.application as LauncherApp
            val mTracker = launcherApp.appComponent.launcherTracker
            val defaultLauncher = DefaultLauncher.isDefaultLauncher(launcherApp)
            if (defaultLauncher) {
                // The new default is recorded before the nested trackEvent below, and that call
                // runs this same method again and checks hasDefaultChanged again.
                if (DefaultLauncher.hasDefaultChanged(launcherApp)) {
                    DefaultLauncher.setCurrentDefault(launcherApp, true)
                    val source = SettingsItemPresenter.getInstance(launcherApp).defaultSource
                    Utils.trackEvent("app_set_default", source, includeDefault = true)
                    if (LauncherUtils.isFinanceLauncher()) {
                        val mPrefs = launcherApp.getSharedPreferences("com.zaldario.sms.prefs", MODE_PRIVATE)
                        val alreadyAwarded = mPrefs.getBoolean("default_2000_awarded", false)
                        // The default_2000_awarded flag limits the bonus to one grant per
                        // preference file. Worked case with nothing stored: cash reads 10000 and
                        // the baseline reads 0, so the baseline and start cash become 12000 and
                        // cash becomes 12000.
                        if (!alreadyAwarded) {
                            val money = mPrefs.getFloat("user_cash", 10000.0f)
                            val oldValue = mPrefs.getFloat("user_asset_previous", 0.0f)
                            if (oldValue == 0.0f || oldValue == 10000.0f) {
                                mPrefs.edit().putFloat("user_asset_previous", 12000.0f).apply()
                                mPrefs.edit().putFloat("user_start_cash", 12000.0f).apply()
                            }
                            Utils.trackEvent("app_set_default", source, includeDefault = true)
                            mPrefs.edit().putFloat("user_cash", money + 2000.0f).apply()
                            mPrefs.edit().putBoolean("default_2000_awarded", true).apply()
                            Utils.trackEvent(
                                "trading_simulator_default_cash_awarded",
                                source,
                                includeDefault = true
                            )
                        }
                    }
                    if (LauncherUtils.isMessengerLauncher()) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("sms_non_defaulters")
                        FirebaseMessaging.getInstance().subscribeToTopic("sms_defaulters")
                    }
                }
            } else {
                // Not being the default is recorded on every call, so a later switch back to
                // default can be seen as a change.
                DefaultLauncher.setCurrentDefault(launcherApp, false)
            }

            // This runs for every event and only tags Crashlytics with the tracker's uuid; it adds
            // nothing to params.
            mTracker.tracker.getDataMap({
                @Suppress("UNCHECKED_CAST") val uuid = it["uuid"] as String?
                if (uuid != null) {
                    FirebaseCrashlytics.getInstance().setUserId(uuid)
                    FirebaseCrashlytics.getInstance().setCustomKey("uuid", uuid)
                }
            })

            val configMap = LauncherAppState.getInstance().experimentManager.getConfigMap()
            for (key in configMap.keys) {
                params[key] = configMap.getValue(key)
            }
            if (includeDefault) {
                try {
                    // This inner try means a failure to resolve the default app only leaves out
                    // currentbrowser, and the event is still sent.
                    val mDefaultResolveInfo = DefaultLauncher.getDefaultResolveInfo(launcherApp)
                    if (mDefaultResolveInfo != null) {
                        val defaultAppName =
                            mDefaultResolveInfo.loadLabel(launcherApp.packageManager).toString()
                        try {
                            // Form encoding turns spaces into plus signs, so a label "My Browser"
                            // is sent as "My+Browser".
                            val urlEncodedAppName =
                                URLEncoder.encode(defaultAppName, "UTF-8")
                            // An empty label encodes to an empty string and is reported as
                            // "not_found", the same as when no default app resolves.
                            if (urlEncodedAppName != null && !TextUtils.isEmpty(
                                    urlEncodedAppName
                                )
                            ) {
                                params["currentbrowser"] = urlEncodedAppName
                            } else {
                                params["currentbrowser"] = "not_found"
                            }
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                            params["currentbrowser"] = "not_found"
                        }
                    } else {
                        params["currentbrowser"] = "not_found"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (eventSource != null) {
                params["EventSource"] = eventSource
            }

            if (map != null && !map.isEmpty()) {
                params.putAll(map)
            }


            val prefs = PreferenceManager.getDefaultSharedPreferences(launcherApp)
            val pseudo_id: String? = prefs.getString("pseudo_id", null)
            // With a stored ID, the event is sent at once on the calling thread.
            if (pseudo_id != null) {
                params["UserPseudoId"] = pseudo_id
                mTracker.eventTracking(event, params)
            } else {
                // Without a stored ID, sending moves to an IO coroutine. Calls that arrive after
                // the ID is stored take the fast path, so they can be sent before earlier calls
                // still waiting here.
                CoroutineScope(Dispatchers.IO).launch {
                    mutex.withLock {
                        // Preferences are read again under the lock because a call that held the
                        // lock earlier may have stored the ID meanwhile. That way, only the first
                        // waiter asks Firebase.
                        val pseudo_id: String? = prefs.getString("pseudo_id", null)
                        if (pseudo_id != null) {
                            params["UserPseudoId"] = pseudo_id
                            mTracker.eventTracking(event, params)
                        } else {
                            try {
                                val firebaseId =
                                    FirebaseAnalytics.getInstance(launcherApp).appInstanceId.await()
                                prefs.edit().putString("pseudo_id", firebaseId).apply()
                                params["UserPseudoId"] = firebaseId
                                mTracker.eventTracking(event, params)
                            } catch (e: Exception) {
                                // If the lookup fails, the event is still sent once, just without
                                // UserPseudoId, and nothing is stored, so the next call tries
                                // again.
                                Timber.d("An issue occurred fetching pseudo ID: ${e.message}")
                                mTracker.eventTracking(event, params)
                            }
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tracks search.
     *
     * @param query         a value of the query searched.
     * @param eventLocation an event location that has triggered the search action.
     * @param searchType    a type of search.
     * @param map           the params associated with the event.
     */
    @JvmStatic
    @JvmOverloads
    fun trackSearch(
        query: String,
        eventLocation: String?,
        searchType: String?,
        map: Map<String, String>? = null
    ) {
        trackSearchInternal(query, eventLocation, searchType, map)
    }

    /**
     * Unlike trackEventInternal, this has no try, so a failed cast or tracker error reaches the
     * caller. It also adds no pseudo ID and no default-app label.
     */
    private fun trackSearchInternal(
        query: String,
        eventLocation: String?,
        searchType: String?,
        map: Map<String, String>?
    ) {
        val params = HashMap<String, String>()
        val launcherApp = LauncherApp.application as LauncherApp
        val mTracker = launcherApp.appComponent.launcherTracker

        val configMap = LauncherAppState.getInstance().experimentManager.getConfigMap()
        for (key in configMap.keys) {
            params[key] = configMap.getValue(key)
        }

        if (searchType != null) {
            // The search type is written under two keys. An entry with either name in the caller's
            // map replaces it.
            params["searchType"] = searchType
            params["event_source"] = searchType
        }

        if (eventLocation != null) {
            params["event_location"] = eventLocation
        }

        if (map != null && !map.isEmpty()) {
            params.putAll(map)
        }

        mTracker.searchTracking(query, params)
    }

    @JvmStatic
    fun getTypeParam(callback: MinifiedJsonCallback?, prefix: String?) {
        val mTracker: LauncherTracker = (LauncherApp.application as LauncherApp).appComponent.launcherTracker
        // The non-null assertion throws NullPointerException when the callback is null.
        mTracker.tracker.getMinifiedJsonData(callback!!, prefix)
    }

    @JvmStatic
    fun getEventParams(isFirst: Boolean = false, callback: ParamsCallback) {
        val mTracker: LauncherTracker =
            (LauncherApp.application as LauncherApp).appComponent.launcherTracker

        // The string is built and handed to the callback from inside getDataMap's callback, not
        // returned. Worked: isFirst false and data {uuid=abc} give "?uuid=abc&isDefault=true".
        // Keys and values are appended without encoding.
        mTracker.tracker.getDataMap({
            val append = StringBuilder()
            if (isFirst) {
                append.append("&")
            } else {
                append.append("?")
            }
            for (key in it.keys) {
                run {
                    append.append(key)
                    append.append("=")
                    append.append(it.get(key))
                    append.append("&")
                }
            }
            append.append(
                "isDefault=${
                    DefaultLauncher.isDefaultLauncher(
                        LauncherApp.application
                    )
                }"
            )
            callback.onReady(append.toString())
        })
    }

    interface ParamsCallback {
        fun onReady(params: String)
    }

    @JvmStatic
    fun getDomainName(url: String): String? {
        var url = url
        val isHttps = url.startsWith("https://")
        val doubleslash = url.indexOf('/', 8)
        if (doubleslash != -1) url = url.substring(0, doubleslash)
        var domain: String? = null
        try {
            domain = URI(url).host
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        // When URI parsing fails or finds no host, as with "foo.com", the truncated input is
        // returned unchanged.
        if (domain == null || domain.isEmpty()) return url
        if (isHttps) domain = "https://$domain" else if (domain.startsWith("www.")) domain =
            domain.substring(4)
        return domain
    }

    @JvmStatic
    fun adpDomainUrl(): String {
        return "http://adp-10070.example"
    }
}
