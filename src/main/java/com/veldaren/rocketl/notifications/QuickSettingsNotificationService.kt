/*
 * Keeps an ongoing notification alive that holds a row of quick-setting buttons (Wi-Fi, torch,
 * search, an app shortcut and more) in a collapsed and an expanded custom layout. onCreate builds
 * both RemoteViews, which already paints the Wi-Fi button and posts the notification, then creates
 * the channel and registers the connectivity, click and torch receivers. Connectivity and torch
 * events rewrite one button on the shared views and call broadcastNotification, which reattaches
 * click intents and reposts under one fixed id. Button taps come back as package-scoped broadcasts
 * carrying a source extra, and the click receiver dispatches them to Wi-Fi toggling, settings,
 * torch, search or a launcher action.
 */
package com.veldaren.rocketl.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.zaldario.sms.R
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.base.BaseBoundService
import com.veldaren.rocketl.search.SearchActivity

import java.util.Random

import me.drakeet.support.toast.ToastCompat

import timber.log.Timber

class QuickSettingsNotificationService : BaseBoundService() {
    private lateinit var notificationManager: NotificationManager
    /**
     * Action string for the custom launcher shortcut; it is assigned only in setCustomAppIcon's
     * single matched package branch and read by startCustomAction.
     */
    private lateinit var mAction: String
    /**
     * Nullable so onDestroy unregisters only the receivers that were actually created and
     * registered.
     */
    private var connectivityBroadcastReceiver: ConnectivityBroadcastReceiver? = null
    private var quickSettingsNotificationReceiver: QuickSettingsNotificationReceiver? = null
    /**
     * Created only when the device reports a camera flash, hence the isInitialized check on
     * teardown.
     */
    private lateinit var torchController: TorchController
    /**
     * Records which flashlight icon the views last showed, so notifyTorchChanged redraws only when
     * that differs from the controller's real state.
     */
    private var torchButtonOn = false
    /**
     * Collapsed and expanded layouts posted together; initRemoteViews replaces both wholesale, so
     * every button state has to be written again after it runs.
     */
    private lateinit var basicContainerView: RemoteViews
    private lateinit var expandedContainerView: RemoteViews

    /**
     * The manager must be set before initRemoteViews, because that call already reaches
     * notificationManager.notify through initWifiButton and broadcastNotification.
     */
    override fun onCreate() {
        super.onCreate()
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        initRemoteViews()
        init()
    }

    /**
     * Fresh views start from the layout defaults, then get the custom icon and a Wi-Fi button
     * painted from current connectivity. initWifiButton gets false here because true would make
     * the notify methods call back into initRemoteViews and recurse without end.
     */
    private fun initRemoteViews() {
        basicContainerView = RemoteViews(packageName, R.layout.notification_quick_settings_basic)
        expandedContainerView = RemoteViews(packageName,
                R.layout.notification_quick_settings_expanded)
        setCustomAppIcon()
        initWifiButton(false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, so the
        // notification and receivers come back.
        return START_STICKY
    }

    override fun onDestroy() {
        // Receivers registered on this context are unregistered before the superclass teardown so
        // none outlives the service.
        connectivityBroadcastReceiver?.let { unregisterReceiver(it) }
        quickSettingsNotificationReceiver?.let { unregisterReceiver(it) }
        // The torch controller only exists on devices with a camera flash
        if (::torchController.isInitialized) {
            torchController.destroyTorchReceiver()
        }
        super.onDestroy()
    }


    /**
     * Click intents are attached on every post because initRemoteViews may have just replaced the
     * views and dropped their earlier handlers. Posting under the same id replaces the shown
     * notification instead of adding another.
     */
    private fun broadcastNotification() {
        setButtonClickIntents()
        var notification: Notification?
        val notifPendingClick = notifPendingClick
        notification = getQuickSettingsNotification(notifPendingClick)
        notification = configNotificationFlags(notification)
        notificationManager.notify(7593, notification)
    }

    private fun configNotificationFlags(notification: Notification): Notification {
        // ONGOING_EVENT with NO_CLEAR keeps the notification from being swiped away or removed by
        // clear-all; ONLY_ALERT_ONCE stops each repost from alerting again.
        notification.flags = (notification.flags or Notification.FLAG_SHOW_LIGHTS
                or Notification.FLAG_ONGOING_EVENT
                or Notification.FLAG_ONLY_ALERT_ONCE
                or Notification.FLAG_NO_CLEAR)
        return notification
    }

    /**
     * Builds the broadcast fired by one button; the source extra tells the click receiver which
     * button fired. For CustomIcon a label extra is added by package: the messaging package gives
     * Messages, the weather packages keep the default Weather, and any package without a branch
     * gets an empty value.
     */
    private fun getChildViewClickIntent(source: String): PendingIntent {
        val quickSettingClickIntent = Intent(getString(R.string.notification_quick_setting_click))
        // setPackage limits delivery of the broadcast to this app.
        quickSettingClickIntent.setPackage(packageName)
        quickSettingClickIntent.putExtra("notification_event_source", source)
        if (source == "CustomIcon") {
            var icon = "Weather"
            when (applicationContext.packageName) {
                "com.zaldario.social" -> {
                    icon = "Social"
                }
                "com.zaldario.email" -> {
                    icon = "Email"
                }
                "com.zaldario.news" -> {
                    icon = "News"
                }
                "com.zaldario.weather", "com.zaldario.weathertheme" -> {
                }
                "com.zaldario.sms" -> {
                    icon = "Messages"
                }
                else -> {
                    icon = ""
                }
            }
            quickSettingClickIntent.putExtra("notification_custom_icon", icon)
        }

        // Pending intent flags are immutable on Android 12 (S) and above
        val flags =
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        // A random request code keeps each button's PendingIntent distinct; PendingIntent matching
        // ignores extras, so with a shared code the last FLAG_UPDATE_CURRENT call would overwrite
        // every button's source extra.
        return PendingIntent.getBroadcast(this,
                Random().nextInt(),
                quickSettingClickIntent,
                flags)

    }

       /**
        * A tap on the notification body opens SearchActivity tagged with the quick_settings_bar
        * event value. The fixed request code 717 with FLAG_UPDATE_CURRENT reuses one PendingIntent
        * across reposts and refreshes its extras.
        */
       private val notifPendingClick: PendingIntent
          get() {
            val defaultSearchScreen = Intent(this, SearchActivity::class.java)
            val extras = Bundle()
            extras.putString(getString(R.string.notification_event_tag),
                "quick_settings_bar")
            defaultSearchScreen.putExtras(extras)

            // Pending intent flags are immutable on Android 12 (S) and above
            val flags =
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            return PendingIntent.getActivity(this,
                717,
                defaultSearchScreen,
                flags)
        }

    private fun getQuickSettingsNotification(clickPendingIntent: PendingIntent): Notification {
        val builder = NotificationCompat.Builder(this,
            NotificationChannels.QUICK_SETTINGS_ID)
        // Not auto-cancelled and ongoing, so the notification stays until the service replaces or
        // removes it; local-only keeps it off bridged devices such as watches. PRIORITY_MAX
        // affects only pre-O devices, where there are no channels.
        builder.setOnlyAlertOnce(true)
        builder.setAutoCancel(false)
        builder.setLocalOnly(true)
        builder.setOngoing(true)
        builder.priority = NotificationCompat.PRIORITY_MAX
        builder.setSmallIcon(R.drawable.ic_notification_bar)
        // Both layouts must be the current field values, since updates are made on those objects
        // and then rebuilt into a new Notification here.
        builder.setContent(basicContainerView)
        builder.setCustomBigContentView(expandedContainerView)
        builder.setContentIntent(clickPendingIntent)
        return builder.build()
    }

    private val quickSettingsChannel: NotificationChannel
        get() = NotificationChannels.quickSettingsChannel()

    private fun init() {
        initQuickSettingsChannel()
        initReceivers()
    }

    private fun initReceivers() {
        initConnectivityReceiver()
        initClickReceiver()
        initTorchReceiver()
    }

    /**
     * Each event repaints the Wi-Fi button with reInitView true. Trace for onWifiActive:
     * notifyWifiActive(true) calls initRemoteViews, whose initWifiButton(false) posts once for the
     * current network type; then the SSID is written and posted again, so one event posts twice.
     */
    private fun initConnectivityReceiver() {
        connectivityBroadcastReceiver = ConnectivityBroadcastReceiver(
            object : ConnectivityBroadcastReceiver.OnConnectivityEvent {
                override fun onMobileActive() {
                    notifyWifiNotActive(true)
                }

                override fun onWifiActive() {
                    notifyWifiActive(true)
                }

                override fun onNetworkDisabled() {
                    notifyNoNetwork(true)
                }
            })
        // CONNECTIVITY_CHANGE is delivered only to receivers registered at runtime like this one,
        // not to manifest receivers on recent Android versions.
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(connectivityBroadcastReceiver, intentFilter)
    }

    private fun initTorchReceiver() {
        if (isTorchSupported) {
            // Torch changes from any source, including this notification's own button, arrive
            // through this callback and repaint the flashlight icon.
            torchController = TorchController(this, object : TorchController.OnTorchEvent {
                override fun onTorchModeChanged(isOn: Boolean) {
                    notifyTorchChanged()
                }
            })
        }
    }

    private fun initClickReceiver() {
        // Every source the notification can emit maps to one callback here; Search and More both
        // open the search screen.
        quickSettingsNotificationReceiver = QuickSettingsNotificationReceiver(
            object : QuickSettingsNotificationReceiver.OnQuickSettingsEvent {
                override fun onWifiClicked() {
                    toggleWifiNetwork()
                }

                override fun onMobileDataClicked() {
                    val settingsIntent = Intent()
                    // Explicit component in the system Settings app for the data usage screen;
                    // NEW_TASK is required when starting an activity from a service context.
                    settingsIntent.component = ComponentName("com.android.settings",
                        "com.android.settings.Settings\$DataUsageSummaryActivity")
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(settingsIntent)
                }

                override fun onTorchClicked() {
                    if (isTorchSupported) {
                        // The torch is toggled by inverting the controller's current state; the
                        // icon follows later via onTorchModeChanged.
                        torchController.setTorchMode(!torchController.torchIsOn)
                    } else {
                        showNoFlashAlert()
                    }
                }

                override fun onSearchClicked() {
                    startSearch()
                }

                override fun onCustomIconClicked() {
                    Timber.i("Search Button Clicked")
                    startCustomAction()
                }

                override fun onMoreClicked() {
                    startSearch()
                }
            })
        val intentFilter = IntentFilter(getString(R.string.notification_quick_setting_click))
        // From Android 13 the not-exported flag keeps other apps from delivering this action to
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(quickSettingsNotificationReceiver, intentFilter,
                Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(quickSettingsNotificationReceiver, intentFilter)
        }
    }

    private fun initQuickSettingsChannel() {
        // A failure to create the channel is only logged, so the service still finishes starting.
        try {
            notificationManager.createNotificationChannel(quickSettingsChannel)
        } catch (se: SecurityException) {
            se.printStackTrace()
        }
    }

    /**
     * Maps the active network's legacy type: Wi-Fi draws the on icon; mobile, any other type, or
     * no active network draw the same off icon and plain WiFi label, through notifyWifiNotActive
     * or notifyNoNetwork.
     */
    private fun initWifiButton(reInitView: Boolean) {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null) {
            Timber.i(activeNetwork.typeName)
            when (activeNetwork.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    notifyWifiActive(reInitView)
                }
                ConnectivityManager.TYPE_MOBILE -> {
                    notifyWifiNotActive(reInitView)
                }
                else -> notifyNoNetwork(reInitView)
            }
        } else {
            notifyNoNetwork(reInitView)
        }
    }

    //check if device has flash
    private val isTorchSupported: Boolean
        get() = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

    private fun notifyWifiNotActive(reInitView: Boolean) {
        // With reInitView true both views are rebuilt first, so the torch icon returns to its
        // layout default and only the custom icon and Wi-Fi state are redrawn.
        if (reInitView) {
            initRemoteViews()
        }
        basicContainerView.setTextViewText(R.id.notification_quick_setting_wifi, "WiFi")
        basicContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_wifi,
                0,
                R.drawable.ic_notification_wifi_off,
                0,
                0)
        expandedContainerView.setTextViewText(R.id.notification_quick_setting_wifi, "WiFi")
        expandedContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_wifi,
                0,
                R.drawable.ic_notification_wifi_off,
                0,
                0)
        broadcastNotification()
    }

    private fun notifyWifiActive(reInitView: Boolean) {
        if (reInitView) {
            initRemoteViews()
        }
        val applicationContext = applicationContext
        val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wm.connectionInfo
        // The SSID is shown only once the supplicant reports COMPLETED, meaning association and
        // authentication finished; in any other state the label falls back to WiFi.
        val ssid: String = if (wifiInfo.supplicantState == SupplicantState.COMPLETED) {
            wifiInfo.ssid
        } else {
            "WiFi"
        }
        basicContainerView.setTextViewText(R.id.notification_quick_setting_wifi, ssid)
        basicContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_wifi,
                0,
                R.drawable.ic_notification_wifi_on,
                0,
                0)
        expandedContainerView.setTextViewText(R.id.notification_quick_setting_wifi, ssid)
        expandedContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_wifi,
                0,
                R.drawable.ic_notification_wifi_on,
                0,
                0)
        broadcastNotification()
    }

    /**
     * Draws exactly what notifyWifiNotActive draws; the two differ only in which event reaches
     * them.
     */
    private fun notifyNoNetwork(reInitView: Boolean) {
        if (reInitView) {
            initRemoteViews()
        }
        basicContainerView.setTextViewText(R.id.notification_quick_setting_wifi, "WiFi")
        basicContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_wifi,
                0,
                R.drawable.ic_notification_wifi_off,
                0,
                0)
        expandedContainerView.setTextViewText(R.id.notification_quick_setting_wifi, "WiFi")
        expandedContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_wifi,
                0,
                R.drawable.ic_notification_wifi_off,
                0,
                0)
        broadcastNotification()
    }

    /**
     * The views are rebuilt first, so the Wi-Fi button is repainted and posted once before the
     * torch icon is handled. Example: torchButtonOn false and controller on gives the on icon,
     * flag true, one more post and return; flag true and controller off gives the off icon, flag
     * false, then the post below; when both agree no icon is set and only the repost happens.
     */
    private fun notifyTorchChanged() {
        initRemoteViews()
        if (!torchButtonOn && torchController.torchIsOn) {
            basicContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_flashlight,
                    0,
                    R.drawable.ic_notification_flashlight_on,
                    0,
                    0)
            expandedContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_flashlight,
                    0,
                    R.drawable.ic_notification_flashlight_on,
                    0,
                    0)
            torchButtonOn = true
            broadcastNotification()
            return
        } else if (torchButtonOn && !torchController.torchIsOn) {
            basicContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_flashlight,
                    0,
                    R.drawable.ic_notification_flashlight_off,
                    0,
                    0)
            expandedContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_flashlight,
                    0,
                    R.drawable.ic_notification_flashlight_off,
                    0,
                    0)
            torchButtonOn = false
        }
        broadcastNotification()
    }

    /**
     * Both layouts get the same five sources, each with a newly created PendingIntent, so each
     * post creates ten.
     */
    private fun setButtonClickIntents() {
        basicContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_flashlight,
                getChildViewClickIntent("Torch"))
        basicContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_wifi,
                getChildViewClickIntent("WiFi"))
        basicContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_search,
                getChildViewClickIntent("Search"))
        basicContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_custom_app,
                getChildViewClickIntent("CustomIcon"))
        basicContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_more,
                getChildViewClickIntent("More"))
        expandedContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_flashlight,
                getChildViewClickIntent("Torch"))
        expandedContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_wifi,
                getChildViewClickIntent("WiFi"))
        expandedContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_search,
                getChildViewClickIntent("Search"))
        expandedContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_custom_app,
                getChildViewClickIntent("CustomIcon"))
        expandedContainerView.setOnClickPendingIntent(R.id.notification_quick_setting_more,
                getChildViewClickIntent("More"))
    }

    /**
     * Only the messaging package gets an icon, label and action; for any other package icon stays
     * 0, which setTextViewCompoundDrawables treats as no drawable, and the label stays empty.
     */
    private fun setCustomAppIcon() {
        // This local shadows the service's packageName and is used only for the log line.
        val packageName = "App Name: " + applicationContext.packageName
        var icon = 0
        var iconName = ""
        Timber.i(packageName)
        when (applicationContext.packageName) {
            "com.zaldario.sms" -> {
                mAction = "com.zaldario.sms.action.VIEW_SMS"
                icon = R.drawable.ic_notification_sms
                iconName = "Messages"
            }
        }
        basicContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_custom_app,
                0,
                icon,
                0,
                0)
        basicContainerView.setTextViewText(R.id.notification_quick_setting_custom_app, iconName)
        expandedContainerView.setTextViewCompoundDrawables(R.id.notification_quick_setting_custom_app,
                0,
                icon,
                0,
                0)
        expandedContainerView.setTextViewText(R.id.notification_quick_setting_custom_app, iconName)
    }

    private fun showNoFlashAlert() {
        // ToastCompat wraps the platform Toast; the message is shown from the application context
        // because a service has no window.
        ToastCompat.makeText(applicationContext, getString(R.string.msg_quick_settings_torch), Toast.LENGTH_SHORT).show()
    }

    private fun startSearch() {
        val i = Intent(this, SearchActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
    }

    private fun startCustomAction() {
        val customIntent = Intent(this, MainLauncher::class.java)
        // The launcher activity receives mAction as its intent action and decides what to open
        // from it.
        customIntent.action = mAction
        customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(customIntent)
    }

    private fun toggleWifiNetwork() {
        val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Flips the current enabled state; the button is repainted when the connectivity receiver
        // reports the change, not here.
        wm.setWifiEnabled(!wm.isWifiEnabled)
    }

}
