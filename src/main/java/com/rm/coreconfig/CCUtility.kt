package com.rm.coreconfig

import android.content.Context
import android.content.SharedPreferences
import com.rm.net.NetworkUtility
import org.json.JSONObject
import java.lang.reflect.Field
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * This class is for fetching device sdk constants such as version, UUID etc
 */
internal open class CCUtility<T>(private val context: Context, private val buildConfig: Class<T>) {

    /**
     *@return The application's version code from the BuildConfig, or null if not found.
     **/
    fun getVersionCode(): Int? = try {
        // Static field read by reflection, so the receiver passed to getInt is ignored; a
        // BuildConfig without VERSION_CODE yields null.
        val field = buildConfig.getField("VERSION_CODE")
        field.getInt(field)
    } catch (e: NoSuchFieldException) {
        null
    }

    /**
     *@return The application's version name from the BuildConfig, or null if not found.
     **/
    fun getVersionName(): String? = try {
        val field = buildConfig.getField("VERSION_NAME")
        // Throws ClassCastException rather than returning null if VERSION_NAME is not a String.
        field[field] as String
    } catch (e: NoSuchFieldException) {
        null
    }

    /**
     *@return Publisher ID stored in SharedPreferences using the application's package name, or an empty string if not found.
     **/
    fun getPublisherId(applicationId: String): String {
        val preferences = context.getSharedPreferences("${applicationId}_preferences", Context.MODE_PRIVATE)
        // Missing key yields "", so callers must treat an empty string as no publisher ID.
        return preferences.getString("pbid", "").toString()
    }

    /**
     * Retrieves or generates a Unique User ID (UUID) for tracking purposes.
     *@return The UUID as a string. If a UUID is already stored, it will be retrieved; otherwise, a new one will be generated and stored.
     */
    fun getUUID(): String {
        val sharedPref = context.getSharedPreferences("rm_tracking_prefs", Context.MODE_PRIVATE)
        // A stored value wins; otherwise a new ID is saved and the function recurses to reread it,
        // relying on apply() updating the in-memory preferences at once.
        return sharedPref.getString("uuid", null) ?: generateUUID()
            .also { sharedPref.edit().putString("uuid", it).apply() }
            .let { getUUID() }
    }

    /**
     * Generates a random Unique User ID (UUID) using Java's built-in UUID generator.
     *@return A random UUID as a string with dashes removed.
     */
    private fun generateUUID(): String {
        // Dashes are removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * Fetches user class from server; if that fails, generates it locally.
     * @return The userClass as a string.
     */
    suspend fun getUserClass(uuid: String): String {
        val sharedPref = context.getSharedPreferences("rm_tracking_prefs", Context.MODE_PRIVATE)
        //1. Check if locally generated userclass was already generated and converted
        associateOldOrNewLocalUserClass()
        //2. Look for a server generated user class stored earlier, if present return it
        var serverGeneratedUserClass = sharedPref.getString("server_generated_userclass", "").toString()
        // A stored server value short-circuits the network call, so the server is asked only until
        // one answer succeeds.
        if(serverGeneratedUserClass.isNotEmpty()){
            return serverGeneratedUserClass
        }
        //3. Fetch from server and save as serverGeneratedUserClass
        val url = "https://config.appconfig.example/api/getuserclass?uuid=$uuid"
        val networkResponse = NetworkUtility().get(
            url,
            "CoreConfig",
            "Successfully fetched user class",
            "Failure while fetching user class, generating locally"
        )
        // Null or empty responses fall back to the local class, which is never cached under the
        // server key, so later calls retry the server.
        val userClass = if (networkResponse.isNullOrEmpty()) {
            getUserClassLocally()
        } else {
            try {
                val jsonObject = JSONObject(networkResponse).let {
                    // Any JSON value is stringified, so a number or object under "userclass" is
                    // stored as its text form.
                    it.get("userclass").toString().also { serverGeneratedClass ->
                        //Success, in future calls use this
                        sharedPref.edit().putString("server_generated_userclass", serverGeneratedClass).apply()
                    }
                }
                jsonObject
            } catch (e: Exception) {
                // If we receive any error, fetch locally
                getUserClassLocally()
            }
        }
        return userClass
    }

    // Copies an old local user class into the new key, or generates a local one
    private fun associateOldOrNewLocalUserClass() {
        val sharedPref = context.getSharedPreferences("rm_tracking_prefs", Context.MODE_PRIVATE)
        // Retrieve old local user class
        val oldLocalUserClass = sharedPref.getString("userclass", "").toString()
        // An old "userclass" value overwrites the client key on every call, so it always takes
        // precedence over a date-generated one.
        if (oldLocalUserClass.isNotEmpty()) {
            // Write old local user class into new local user class and use that
            sharedPref.edit().putString("client_generated_userclass", oldLocalUserClass).apply()
        } else {
            getUserClassLocally()
        }
    }

    /**
     * Generated once and then reused, so the class reflects the first day this ran, not the
     * current day.
     */
    private fun getUserClassLocally(): String {
        val sharedPref = context.getSharedPreferences("rm_tracking_prefs", Context.MODE_PRIVATE)
        var userClass = sharedPref.getString("client_generated_userclass", "").toString()
        if (userClass.isEmpty()) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")) // Set to the UTC time zone
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1 // Month is 0-indexed, so add 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Locale.US keeps ASCII digits; for 5 March 2024 UTC this gives "20240305".
            userClass = String.format(Locale.US, "%d%02d%02d", year, month, day)
            sharedPref.edit().putString("client_generated_userclass", userClass).apply()
            "tracking listener :: ${Core.coreConfigTrackingListener}".log()
        }
        return userClass
    }


}
