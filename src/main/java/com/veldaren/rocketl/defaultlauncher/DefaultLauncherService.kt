/*
 * A bound service that, while an experiment flag allows it, runs a repeating background timer to
 * watch whether this app is the home launcher. It posts a persistent prompt to set it as default,
 * or hides that prompt, and posts a dismissible notice when a new home app appears. It also logs
 * events when the default state or the READ_SMS grant changes. onCreate calls startChecking, which
 * schedules DefaultTimerTask. Each run compares the live status with lastDefaultStatus from the
 * previous run and with values persisted through SettingsItemPresenter, so changes are detected
 * across restarts.
 */
package com.veldaren.rocketl.defaultlauncher

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseApp
import com.google.gson.GsonBuilder
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.base.BaseBoundService
import com.veldaren.rocketl.notifications.NotificationChannels
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils
import timber.log.Timber
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class DefaultLauncherService : BaseBoundService() {

    /**
     * The timer and its task are replaced together by startChecking and cancelled together by the
     * task when the service is disabled, so the setters stay private.
     */
    internal var timer: Timer? = null
        private set
    internal var defaultTask: TimerTask? = null
        private set
    /**
     * Null until a run reaches the end of DefaultTimerTask.run, then the default status seen by
     * that run; a push happens only when it is null or false.
     */
    internal var lastDefaultStatus: Boolean? = null

    /**
     * Evaluated on every access, so Firebase initialisation is attempted on each timer run. An
     * init failure is printed and ignored before the flag is read, while any other failure,
     * including the cast of application to LauncherApp, counts as disabled.
     */
    private val isServiceEnabled: Boolean
        get() = try {
            val app = application as LauncherApp
            try {
                FirebaseApp.initializeApp(app)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            LauncherAppState.getInstance().experimentManager.isDefaultServiceEnabled()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    /**
     * Each access builds a fresh channel object through NotificationChannels.
     */
    internal val notificationChannel: NotificationChannel
        get() = NotificationChannels.defaultLauncherChannel()

    private val otherLauncherInstalledChannel: NotificationChannel
        get() = NotificationChannels.otherLauncherInstalledChannel()

    /**
     * The flag is read once into a local so the log and the decision agree, and checking is
     * scheduled before super.onCreate runs.
     */
    override fun onCreate() {
        val isServiceEnabled = isServiceEnabled
        if (LOGD) Timber.d("is Enabled: $isServiceEnabled")

        if (isServiceEnabled) startChecking()
        super.onCreate()
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed, which runs onCreate
     * again and reschedules the checks.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        return Service.START_STICKY
    }

    /**
     * Cancels any earlier timer and task first so repeated calls never stack timers. The tracking
     * event is logged at scheduling time, before any notification exists. With non-coupon values
     * the first run is after 120000 ms, then every 30000 ms.
     */
    internal fun startChecking() {
        Timber.d("Scheduling Default Checks every $DURATION ms")
        Utils.trackEvent("default_notification_shown")

        if (timer != null) {
            timer!!.cancel()
            if (defaultTask != null) defaultTask!!.cancel()
        }

        timer = Timer()
        val task = DefaultTimerTask()
        defaultTask = task
        timer?.schedule(task, DELAY, DURATION)
    }

    /**
     * Builds the non-dismissible prompt on the default-launcher channel; the text resource is a
     * format string that receives the app name.
     */
    fun pushNotification() {
        val title = getString(R.string.default_notification_title)
        val appName = getString(R.string.app_name)
        val text = getString(R.string.default_notification_text)
        val contentText = String.format(text, appName)
        val contentText_set = String.format("Set %s as Default", appName)

        val builder = NotificationCompat.Builder(this, NotificationChannels.DEFAULT_LAUNCHER_ID)
                .setSmallIcon(R.drawable.sms_widget_logo)
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(contentText)
                        .setBigContentTitle(title))
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                .setColor(ContextCompat.getColor(applicationContext, R.color.primary))

        // NEW_TASK is needed because the activity is started from a service context, and
        // CLEAR_TASK drops whatever task MainLauncher already had.
        val defaultIntent = Intent(applicationContext, MainLauncher::class.java)
        defaultIntent.action = "action_set_default_launcher"
        defaultIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        defaultIntent.putExtra("launcher_default_setting", 2)

        // Request code 228 and the same intent are also used by the other-launcher notice, so both
        // resolve to one PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras. From API 31 a
        // mutability flag must be given explicitly.
        val defaultPIntent = PendingIntent.getActivity(applicationContext, 228, defaultIntent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT)

        builder.setContentIntent(defaultPIntent)

        // The expanded view repeats the body and adds a button wired to the same PendingIntent; in
        // night mode only the body text colour is changed.
        val expandedView = RemoteViews(packageName, R.layout.notification_default_button)
        expandedView.setTextViewText(R.id.textView_notification_default_btn, contentText_set)
        expandedView.setTextViewText(R.id.notification_default_body_tv, contentText)
        if (isDarkThemeOn(this)) {
            expandedView.setTextColor(R.id.notification_default_body_tv, ContextCompat.getColor(applicationContext, R.color.cs_whitish))
        }
        expandedView.setOnClickPendingIntent(R.id.textView_notification_default_btn, defaultPIntent)

        builder.setCustomBigContentView(expandedView)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel that already exists is allowed and keeps the user's own settings for
        // it.
        manager.createNotificationChannel(notificationChannel)

        try {
            val notification = builder.build()
            // Id 223 is shared with hideNotification; posting again replaces the existing prompt
            // rather than adding a second one.
            manager.notify(223, configNotificationFlags(notification))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun hideNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes the prompt by the same id 223 that pushNotification posts with.
        manager.cancel(223)
    }

    /**
     * The flags are ORed onto the built notification. ONGOING and NO_CLEAR keep it from being
     * swiped away, and ONLY_ALERT_ONCE keeps repeat posts under id 223 silent.
     */
    private fun configNotificationFlags(notification: Notification): Notification {
        notification.flags = notification.flags
                    .or(Notification.FLAG_NO_CLEAR)
                    .or(Notification.FLAG_ONLY_ALERT_ONCE)
                    .or(Notification.FLAG_ONGOING_EVENT)
                    .or(Notification.FLAG_SHOW_LIGHTS)

        return notification
    }

    /**
     * Compares only the night bits of uiMode, ignoring the device-type bits.
     */
    private fun isDarkThemeOn(context: Context): Boolean {
        return context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Only lights are added here, so unlike the default prompt this notice can be dismissed.
     */
    private fun configOtherLauncherInstalledNotificationFlags(notification: Notification): Notification {
        notification.flags = notification.flags
                .or(Notification.FLAG_SHOW_LIGHTS)

        return notification
    }

    /**
     * Same layout, intent and request code as pushNotification, but with its own channel, text and
     * id 308. Several new launchers in one run repost under 308, so each post replaces the last.
     */
    private fun pushOtherLauncherInstalledNotification() {
        Timber.d("Newly installed launcher found, pushing notification to the user")

        val title = getString(R.string.other_launcher_installed_notification_title)
        val appName = getString(R.string.app_name)
        val text = getString(R.string.other_launcher_installed_notification_text)
        val contentText = String.format(text, appName)
        val contentText_set = String.format("Set %s as Default", appName)

        val builder = NotificationCompat.Builder(this, NotificationChannels.OTHER_LAUNCHER_INSTALLED_ID)
                .setSmallIcon(R.drawable.sms_widget_logo)
                .setContentTitle(title)
                .setContentText(contentText)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(contentText)
                        .setBigContentTitle(title))
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                .setColor(ContextCompat.getColor(applicationContext, R.color.primary))

        val defaultIntent = Intent(applicationContext, MainLauncher::class.java)
        defaultIntent.action = "action_set_default_launcher"
        defaultIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        defaultIntent.putExtra("launcher_default_setting", 2)

        val defaultPIntent = PendingIntent.getActivity(applicationContext, 228, defaultIntent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        )

        builder.setContentIntent(defaultPIntent)

        val expandedView = RemoteViews(packageName, R.layout.notification_default_button)
        expandedView.setTextViewText(R.id.textView_notification_default_btn, contentText_set)
        expandedView.setTextViewText(R.id.notification_default_body_tv, contentText)
        if (isDarkThemeOn(this)) {
            expandedView.setTextColor(R.id.notification_default_body_tv, ContextCompat.getColor(applicationContext, R.color.cs_whitish))
        }
        expandedView.setOnClickPendingIntent(R.id.textView_notification_default_btn, defaultPIntent)

        builder.setCustomBigContentView(expandedView)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        manager.createNotificationChannel(otherLauncherInstalledChannel)

        try {
            val notification = builder.build()
            manager.notify(
                308, configOtherLauncherInstalledNotificationFlags(notification)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Equality compares only label, and that is what List.contains relies on below. Gson writes
     * and reads the two private fields by their names.
     */
    class InstalledLauncher(private val label: String, private val packageName: String) {
        override fun equals(other: Any?): Boolean = other is InstalledLauncher && other.label == label
        override fun hashCode(): Int = 31 * label.hashCode() + packageName.hashCode()
        override fun toString(): String {
            return "InstalledLauncher(label=$label, packageName=$packageName)"
        }
    }

    /**
     * Loads the launcher list saved by the previous run and lists every activity answering the
     * home intent. It posts a notice for each label missing from the saved list, then saves the
     * current list. Example: saved [A, B] and found [A, B, C] gives one notice for C and saves [A,
     * B, C].
     */
    private fun checkForOtherLaunchersInstalled() {
        try {
            val settings = SettingsItemPresenter.getInstance(this)
            val storedData = settings.otherLaunchersInstalledStoredData

            val gson = GsonBuilder().create()

            // When the stored text cannot be turned into an array, the saved list is treated as
            // empty.
            val installedLaunchers: List<InstalledLauncher> = try {
                gson.fromJson(storedData, Array<InstalledLauncher>::class.java).toList()
            } catch (e: Exception) {
                Timber.d("Unable to parse json, possibly first install / empty string")
                e.printStackTrace()
                listOf()
            }

            val mainIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
            }
            // MATCH_DEFAULT_ONLY keeps only home activities that also declare CATEGORY_DEFAULT;
            // this app's own home activity is included.
            val resolveInfos =
                applicationContext
                    .packageManager
                    .queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY)

            val currentInstalledLaunchers = resolveInfos.map { info ->
                val appLabel = applicationContext
                    .packageManager
                    .getApplicationLabel(info.activityInfo.applicationInfo)
                    .toString()

                Timber.d("Launcher application: $appLabel")

                // The label is passed for both constructor arguments, so the stored packageName
                // field holds the label too.
                val installedLauncher = InstalledLauncher(appLabel, appLabel)
                // The notice is skipped when nothing was stored yet, so the first run records the
                // installed launchers silently.
                if (storedData.isNotEmpty() && !installedLaunchers.contains(installedLauncher)) {
                    Timber.d("$appLabel is a newly installed launcher, pushing dismissible notification")
                    Utils.trackEvent("other_launcher_installed")
                    pushOtherLauncherInstalledNotification()
                } else {
                    Timber.d("Just installed sms or $appLabel was already part of the installed list of launchers, not showing a notification")
                }

                installedLauncher
            }
            // The saved list is overwritten every run, so an uninstalled launcher drops out and
            // counts as new again if it is reinstalled.
            val installedListAsJsonString = gson.toJson(currentInstalledLaunchers)
            settings.setOtherLaunchersInstalledStoredData(installedListAsJsonString)
        } catch (e: Exception) {
            Timber.d("Unable to check for other launchers installed!")
            e.printStackTrace()
        }
    }

    /**
     * The event fires only when the status differs from the persisted one, which is then updated.
     * Unchanged runs log nothing, even across restarts.
     */
    private fun trackDefaultLauncherStatusChanged(status: Boolean) {
        if (status != getStoredDefaultLauncherState()) {
            changeStoredDefaultLauncherState(status)
            Utils.trackEvent("app_default_state_changed_action", if (status) "granted" else "revoked")
        }
    }

    private fun changeStoredDefaultLauncherState(state: Boolean) {
        SettingsItemPresenter.getInstance(this).setStoredDefaultLauncherState(state)
    }

    private fun getStoredDefaultLauncherState(): Boolean {
        return SettingsItemPresenter.getInstance(this).storedDefaultLauncherState
    }

    /**
     * Same compare-store-log pattern as the default status, applied to the READ_SMS grant.
     */
    private fun trackSmsPermissionStateChanged() {
        val smsPermissionGranted = hasSmsPermission()
        if (smsPermissionGranted != getStoredPermissionState()) {
            changeStoredPermissionState(smsPermissionGranted)
            Utils.trackEvent(
                "sms_permission_state_changed",
                if (smsPermissionGranted) "granted" else "revoked")
        }
    }

    private fun changeStoredPermissionState(state: Boolean) {
        SettingsItemPresenter.getInstance(this).setStoredSmsPermissionState(state)
    }

    private fun getStoredPermissionState(): Boolean {
        return SettingsItemPresenter.getInstance(this).storedSmsPermissionState
    }

    /**
     * The permission is checked against the application instance from LauncherApp rather than this
     * service's context.
     */
    private fun hasSmsPermission(): Boolean {
        val result =
            ContextCompat.checkSelfPermission(
                LauncherApp.application,
                Manifest.permission.READ_SMS
            ) == PackageManager.PERMISSION_GRANTED
        return result
    }

    /**
     * Inner class so it can read and replace the service's timer, task and lastDefaultStatus. It
     * runs on the Timer's background thread.
     */
    inner class DefaultTimerTask : TimerTask() {

        override fun run() {
            // stop checking once the service is disabled
            if (!isServiceEnabled) {
                // Cancelling both the timer and this task from inside run stops every later run;
                // startChecking is needed to resume.
                if (timer != null) timer!!.cancel()
                if (defaultTask != null) defaultTask!!.cancel()
                return
            }

            // The live result here drives both the prompt decision and the persisted status
            // tracking below.
            val isDefaultLauncher = DefaultLauncher.isDefaultLauncher(application)

            // the notification is only shown while this app is not the default launcher
            if (!isDefaultLauncher) {
                Timber.d("Checking Launcher Is Not Default")

                // do nothing if the current default launcher is an accepted one
                val currentDefaultLauncher = DefaultLauncher.getDefaultLauncherPackageName(application)
                // This early return also skips updating lastDefaultStatus and the later launcher
                // and tracking checks for this run.
                if (DefaultLauncher.isAcceptedDefaultLauncher(currentDefaultLauncher))
                    return

                // A true previous status means this run only logs. lastDefaultStatus then becomes
                // false, so the next run pushes; after that, every run that still sees false
                // pushes again.
                if (lastDefaultStatus != null && lastDefaultStatus != false) {
                    Timber.d("Notification has already been pushed")
                } else {
                    Timber.d("We are not the default launcher")
                    val settingsItemPresenter = SettingsItemPresenter.getInstance(applicationContext)
                    val hasDefaultWalkthroughRunBeenShown = settingsItemPresenter.hasShownWalkthrough()
                    val hasRightSwipeRunBeenShown = SettingsItemPresenter.getInstance(applicationContext).hasRightSwipePromptBeenShown()

                    // In access builds the prompt waits until the walkthrough has been shown.
                    // Coupon builds wait for the same condition, then also call
                    // DefaultLauncher.setDefault with false. All other builds push
                    // unconditionally.
                    if (LauncherUtils.isAccessLauncher()) {
                        if (hasDefaultWalkthroughRunBeenShown)
                            pushNotification()
                    } else if(LauncherUtils.isCouponLauncher()) {
                        if(hasDefaultWalkthroughRunBeenShown) {
                            pushNotification()
                            DefaultLauncher.setDefault(application, false)
                        }
                    }else {
                        pushNotification()
                    }
                }
            } else {
                // hide the default notification once this app is the default launcher
                if (lastDefaultStatus != null) hideNotification()
            }
            // Recorded only on runs that get past the accepted-launcher return, for comparison on
            // the next run.
            lastDefaultStatus = isDefaultLauncher
            // Runs on every tick that passes the early returns, whether or not this app is
            // default.
            checkForOtherLaunchersInstalled()
            trackDefaultLauncherStatusChanged(isDefaultLauncher)
            // SMS permission tracking happens only in messenger builds.
            if (LauncherUtils.isMessengerLauncher()) {
                trackSmsPermissionStateChanged()
            }
        }
    }

    companion object {
        private val LOGD = false
        /**
         * Computed once when the class loads. The period is 5 s, or 5000 ms, for coupon builds,
         * and 30 s, or 30000 ms, otherwise. The initial delay is 0 ms for coupon builds and 120000
         * ms otherwise.
         */
        private var DURATION = TimeUnit.MILLISECONDS.convert((if (LauncherUtils.isCouponLauncher()) 5 else 30).toLong(), TimeUnit.SECONDS)
        private var DELAY = TimeUnit.MILLISECONDS.convert((if (LauncherUtils.isCouponLauncher()) 0 else if(LauncherUtils.isMessengerLauncher())  120 else 120).toLong(), TimeUnit.SECONDS)

        private val WIDGET_DELAY_TEST = arrayOf(180L, 360L, 600L)
        /**
         * The index is drawn once per process from 0 to 2, so a messenger-home build uses 180, 360
         * or 600 s for its whole lifetime.
         */
        private val TEST_INDEX = Random().nextInt(3)
        private val WIDGET_DELAY_SECS =  when {
            LauncherUtils.isMessengerLiteLauncher() -> 450L
            LauncherUtils.isMessengerHomeLauncher() -> WIDGET_DELAY_TEST[TEST_INDEX]
            else -> 600L
        }

        /**
         * Seconds become milliseconds; for example, 360 s gives 360000 ms, and 43200 s gives
         * 43200000 ms, twelve hours, for the repeat interval.
         */
        private val DELAY_WIDGET_PROMPT = TimeUnit.MILLISECONDS.convert(WIDGET_DELAY_SECS, TimeUnit.SECONDS)
        private val DURATION_WIDGET_PROMPT = TimeUnit.MILLISECONDS.convert(43200L, TimeUnit.SECONDS)
    }
}
