/*
 * Reads the secure input-method settings to tell whether this app's keyboard is enabled, whether
 * it is the default, or whether it is the launcher-specific keyboard, and manages one periodic
 * JobScheduler job that runs KeyboardJobService. The public Context overloads fetch the raw
 * setting strings and hand them to private string overloads that do the parsing. The job is known
 * only by SERVICE_ID, so scheduling, the pending check and cancelling all depend on that one id.
 */
package com.veldaren.rocketl.keyboard

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import com.veldaren.rocketl.browser.AccessBrowserActivity
import com.veldaren.rocketl.browser.BrowserActivity
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils
import timber.log.Timber

object KeyboardUtils {

    /**
     * JobScheduler ids are per app, so this value must not be reused by any other job this app
     * schedules.
     */
    private const val SERVICE_ID = 43

    fun isThisKeyboardSetAsDefaultIME(context: Context): Boolean {
        val defaultInput = Settings.Secure.getString(context.contentResolver, "default_input_method")
        Timber.d("KeyboardUtils - isThisKeyboardSetAsDefaultIME() default ime: $defaultInput")
        val myPackageName = context.packageName

        return isThisKeyboardSetAsDefaultIME(defaultInput, myPackageName)
    }

    /**
     * The setting holds one flattened component such as "com.example.kbd/.LatinIME". Only its
     * package part, "com.example.kbd", is compared, so any IME class inside this package counts as
     * this keyboard.
     */
    private fun isThisKeyboardSetAsDefaultIME(defaultInput: String, myPackageName: String): Boolean {
        if (TextUtils.isEmpty(defaultInput)) return false

        val defaultInputPackageName = ComponentName.unflattenFromString(defaultInput)!!.packageName
        Timber.d("KeyboardUtils - isThisKeyboardSetAsDefaultIME() default input package name: $defaultInputPackageName my package name: $myPackageName")
        return defaultInputPackageName == myPackageName
    }

    fun isThisKeyboardEnabled(context: Context): Boolean {
        val enabledInputPackageNames = Settings.Secure.getString(context.contentResolver, "enabled_input_methods")
        val myPackageName = context.packageName

        return isThisKeyboardEnabled(enabledInputPackageNames, myPackageName)
    }

    /**
     * The setting is a colon-separated list of flattened components. For example, "a.b/.X:c.d/.Y"
     * checked against package c.d misses on the first entry and returns true on the second. A
     * ";subtype" suffix stays in the class part and does not change the package. Entries that do
     * not parse are skipped.
     */
    private fun isThisKeyboardEnabled(enabledInputPackageNames: String, myPackageName: String): Boolean {
        if (TextUtils.isEmpty(enabledInputPackageNames)) return false

        for (enabledInput in enabledInputPackageNames.split(":".toRegex()).toTypedArray()) {
            val componentName = ComponentName.unflattenFromString(enabledInput)
            if (componentName != null && componentName.packageName == myPackageName) {
                return true
            }
        }

        return false
    }

    /**
     * Compares the whole default-IME string, not just its package, against a fixed component that
     * depends on the launcher variant. Any other launcher gives false.
     */
    fun isThisKeyboardSwitched(context: Context): Boolean {
        if (LauncherUtils.isAccessLauncher()) {
            val defaultInputPackageNames = Settings.Secure.getString(context.contentResolver, "default_input_method")
            return defaultInputPackageNames == "com.zaldario.access/com.zaldario.inputmethod.latin.LatinIME"
        } else if (LauncherUtils.isMessengerHomeLauncher()) {
            val defaultInputPackageNames = Settings.Secure.getString(context.contentResolver, "default_input_method")
            return defaultInputPackageNames == "com.zaldario.sms/com.zaldario.inputmethod.latin.LatinIME"
        } else {
            return false
        }
    }

    /**
     * times is the period in milliseconds, and JobScheduler raises periods below its minimum.
     * setPersisted keeps the job across reboots, which needs the boot-completed permission.
     * Scheduling again with SERVICE_ID replaces the pending job rather than adding a second one.
     */
    fun startCheckingForKeyboardDefault(context: Context, times: Long) {
        Utils.trackEvent("keyboard_defaultchecker_started")
        val serviceName = ComponentName(context, KeyboardJobService::class.java)

        val builder = JobInfo.Builder(SERVICE_ID, serviceName).setPeriodic(times).setPersisted(true)

        jobScheduler(context).schedule(builder.build())
    }

    /**
     * Only the access launcher can get AccessBrowserActivity, and only while this keyboard is both
     * enabled and the launcher-specific default. Every other combination opens BrowserActivity.
     */
    fun getBrowserActivityForBigKeyboard(context: Context): Intent {
        if (LauncherUtils.isAccessLauncher()) {
            return if (isThisKeyboardEnabled(context) && isThisKeyboardSwitched(context)) {
                Intent(context, AccessBrowserActivity::class.java)
            } else {
                Intent(context, BrowserActivity::class.java)
            }
        } else {
            return Intent(context, BrowserActivity::class.java)
        }
    }


    private fun jobScheduler(context: Context) = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    /**
     * A job counts as running as soon as it is pending, meaning scheduled and not cancelled. The
     * loop keeps scanning after a match, but the result does not change.
     */
    fun isDefaultKeyboardServiceRunning(activity: Activity): Boolean {
        val tm = activity.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        var serviceRunning = false
        for (task in tm.allPendingJobs) {
            if (task.id == SERVICE_ID) {
                serviceRunning = true
            }
        }
        return serviceRunning
    }

    /**
     * Cancels only when a pending job with SERVICE_ID exists, so calling this with nothing
     * scheduled does nothing.
     */
    fun cancelKeyboardService(activity: Activity) {
        val scheduler = jobScheduler(activity)
        for (task in scheduler.allPendingJobs) {
            if (task.id == SERVICE_ID) {
                scheduler.cancel(SERVICE_ID)
            }
        }
    }
}
