/*
 * A sticky bound service that, once the Google API client connects and location permission is
 * granted, requests location updates and then checks an Awareness weather snapshot every 20
 * minutes. Control runs from onCreate to connect, then onConnected, then setLocationStartCheck,
 * which starts polling only when a location is already known. Each tick calls
 * getAwarenessCondition on the main thread. Each icy, rainy, snowy or stormy condition posts a
 * max-priority notification that opens MainLauncher and also broadcasts the condition name and
 * time, which WeatherNotificationReceiver passes to its callback. The CompositeDisposable holds
 * the polling subscription until onDestroy clears it.
 */
package com.veldaren.rocketl.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.awareness.Awareness
import com.google.android.gms.awareness.snapshot.WeatherResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.zaldario.sms.R
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.base.BaseBoundService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

class WeatherNotificationService: BaseBoundService(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    companion object {
    }
    /**
     * Holds the interval subscription from startAdvisoryCheck; it is created in onCreate and
     * cleared in onDestroy, so it cannot be used before onCreate runs.
     */
    private lateinit var disposables: CompositeDisposable
    private lateinit var apiClient: GoogleApiClient
    /**
     * Most recent position, first taken from the cached fix and then overwritten by the listener;
     * whether it is set decides if polling starts.
     */
    private var lastLocation: Location? = null
    /**
     * Created at most once in setLocationStartCheck and reused for any later update request.
     */
    private var locationListener: com.google.android.gms.location.LocationListener? = null

    // Weather Alert Notifications
    private var notificationManager: NotificationManager? = null
    /**
     * One builder shared by every alert; getWeatherAlertNotification sets its fields again before
     * each build.
     */
    private var weatherAlertBuilder: NotificationCompat.Builder? = null


    override fun onCreate() {
        super.onCreate()
        Timber.d("Service Created")
        this.disposables = CompositeDisposable()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        weatherAlertBuilder = NotificationCompat.Builder(this, NotificationChannels.WEATHER_ALERTS_ID)

        Timber.i("Service Started")

        // Google API client for location and awareness:
        apiClient = GoogleApiClient.Builder(applicationContext, this, this)
                .addApi(LocationServices.API)
                .addApi(Awareness.API)
                .build()
        Awareness.getSnapshotClient(applicationContext)

        // Connecting is asynchronous; the outcome arrives in onConnected or onConnectionFailed,
        // and only onConnected starts the location and weather work.
        apiClient.connect()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the interval subscription stops further weather checks once the service is
        // destroyed.
        disposables.clear()
    }

    override fun onConnected(bundle: Bundle?) {
        Timber.i("Google Connection SUCCESS")
        setLocationStartCheck()
    }

    override fun onConnectionSuspended(p0: Int) {
        Timber.i("Google Connection Suspended")
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Timber.i("Google Connection FAILED: ConnectionResult says '"+result.errorMessage+"' with Code " + result.errorCode + " and may have the following resolution; " + result.resolution)
    }


    fun initWeatherAlertChannel():NotificationChannel {
        return NotificationChannels.weatherAlertsChannel()
    }

    /**
     * Each interval tick only triggers a weather snapshot; the tick count itself is ignored.
     */
    private fun getAdvisoryObserver(): DisposableObserver<Long> {
        return object : DisposableObserver<Long>(){
            override fun onNext(value: Long) {
                getAwarenessCondition()
            }

            override fun onError(e: Throwable) {
                Timber.e(" onError : ${e.message}")
            }

            override fun onComplete() {
                Timber.i(" onComplete")
            }

        }
    }

    /**
     * Needs fine location permission and a connected client; if either is missing, the tick does
     * nothing beyond a possible log line and the next tick tries again.
     */
    private fun getAwarenessCondition() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Timber.i("Requires Location Permission")
        } else {
            if (apiClient.isConnected) {
                Awareness.SnapshotApi.getWeather(apiClient)
                        .setResultCallback(object: ResultCallback<WeatherResult> {
                            override fun onResult(weatherResult: WeatherResult) {
                                if (!weatherResult.status.isSuccess) {
                                    Timber.e("Could not get weather")
                                    return
                                }
                                val weather = weatherResult.weather
                                // A null weather or condition list gives no alert. Several
                                // matching conditions in one snapshot each notify and broadcast,
                                // and because the notification ID is fixed, the last one stays
                                // visible.
                                weather?.conditions?.forEach { weatherConditionEnum ->
                                    Timber.i("Weather Condition Enum: "+weatherConditionEnum)
                                    // Only the four codes below produce an alert; any other code
                                    // maps to null and is dropped by the check that follows, so 6
                                    // gives "Rainy" while 3 gives nothing.
                                    val condition = when (weatherConditionEnum) {
                                        5 -> "Icy"
                                        6 -> "Rainy"
                                        7 -> "Snowy"
                                        8 -> "Stormy"
                                        else -> null
                                    }
                                    if(condition.isNullOrBlank().not()) {
                                        val calendar = GregorianCalendar.getInstance()  // creates a new calendar instance
                                        val myTime = calendar.time
                                        // The timestamp uses the device locale and time zone:
                                        // month.day.year, the word "at", 24-hour time, then the
                                        // zone abbreviation.
                                        val format = SimpleDateFormat("MM.dd.yyyy 'at' HH:mm:ss z", Locale.getDefault())
                                        val timeString = format.format(myTime)
                                        // The non-null assertion holds because the blank check
                                        // above already ruled out null.
                                        initNotification(condition!!, timeString)
                                        notifyWeatherView(condition, timeString)
                                    }
                                }
                            }
                        })
            }
        }
    }

    /**
     * Applies the alert settings to the shared builder and builds the notification; it returns
     * null only if the builder was never created in onCreate.
     */
    private fun getWeatherAlertNotification(alertName: String, intent: PendingIntent): Notification? {
        // With this set, posting again under the same ID while the alert is still showing updates
        // it without sounding again.
        weatherAlertBuilder?.setOnlyAlertOnce(true)
        weatherAlertBuilder?.setOngoing(false)
        weatherAlertBuilder?.setAutoCancel(true)
        weatherAlertBuilder?.priority = NotificationCompat.PRIORITY_MAX
        weatherAlertBuilder?.setSmallIcon(R.drawable.ic_stat_warning)
        weatherAlertBuilder?.setContentTitle("Weather Alert")
        weatherAlertBuilder?.setContentText(alertName)
        weatherAlertBuilder?.setContentIntent(intent)
        return weatherAlertBuilder?.build()
    }

    /**
     * Builds the tap intent that opens MainLauncher with a weather-view action; with a fixed
     * request code and FLAG_UPDATE_CURRENT, every alert shares one PendingIntent that is updated
     * rather than duplicated.
     */
    private fun getAlertNotifPendingClick(alertName: String, alertTime: String): PendingIntent {
        //open the weather view in MainLauncher when clicking the notification.
        val callbackIntent = Intent(this, MainLauncher::class.java)
        callbackIntent.action = "com.zaldario.sms.action.VIEW_WEATHER"
        val requestCode = 403
        return PendingIntent.getActivity(this, requestCode, callbackIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun initNotification(alertName: String, alertTime: String){
        Timber.i("Initializing weather alert notification")
        // Notification channels exist only from Android O (API 26); creating a channel whose ID
        // already exists makes no duplicate, so this runs on every alert.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Timber.i("Creating channel")
            val channel = initWeatherAlertChannel()
            notificationManager?.createNotificationChannel(channel)
        }

        val pending = getAlertNotifPendingClick(alertName, alertTime)
        // Any failure while building or posting is printed and swallowed, so the weather callback
        // goes on to the remaining conditions.
        try {
            Timber.i("Notifying")
            // A fixed ID means each new alert replaces the one already shown instead of stacking.
            notificationManager?.notify(1027, getWeatherAlertNotification(alertName, pending)!!)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends an implicit broadcast whose action and extra keys come from string resources shared
     * with WeatherNotificationReceiver, which must be registered for that action to get it.
     */
    private fun notifyWeatherView(alertName: String, alertTime: String){
        val intent = Intent()
        intent.action = applicationContext.getString(R.string.notification_weather_event)
        intent.putExtra(applicationContext.getString(R.string.notification_weather_alert_name), alertName)
        intent.putExtra(applicationContext.getString(R.string.notification_weather_alert_time), alertTime)
        sendBroadcast(intent)
    }

    /* GEO LOCATION CODE */
    private fun setLocationStartCheck() {
        Timber.i("Getting Location")
        // Both coarse and fine permission are needed; without them, no updates are requested and
        // polling does not start until onConnected runs again.
        if(!EasyPermissions.hasPermissions(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)){
            Timber.i("Requires Location Permission")
        }else if (apiClient.isConnected) {
            // The cached fix is read only while nothing is stored; later values come from the
            // listener.
            if (lastLocation == null) {
                this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient)
            }
            Timber.i("Last Location is: "+this.lastLocation?.latitude+", "+this.lastLocation?.longitude)

            Timber.i("Requesting Location Updates")
            val locationRequest = LocationRequest()
            locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            // Five minutes converts to an interval of 300000 ms; the 5.0 displacement is in
            // metres, so smaller moves deliver no update.
            locationRequest.interval = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)
            locationRequest.smallestDisplacement = 5.0F

            if (locationListener == null) {
                locationListener = object : com.google.android.gms.location.LocationListener {
                    override fun onLocationChanged(location: Location?) {
                        this@WeatherNotificationService.lastLocation = location
                        Timber.i("Location set to:  " + location?.latitude + ", " + location?.longitude)
                    }
                }
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,locationRequest, locationListener)
            // Polling starts here only when a location is already known; the listener only stores
            // new locations and never starts polling itself.
            if (lastLocation?.latitude != null && lastLocation?.longitude != null) {
                startAdvisoryCheck()
            }
        }
    }

    /**
     * interval(0, 20, MINUTES) emits 0 at once, then 1 after 20 minutes and so on, timed on the io
     * scheduler; observeOn moves each tick to the main thread, where the observer runs the weather
     * check.
     */
    private fun startAdvisoryCheck() {
        Timber.d("Starting Advisory Check")
        this.disposables.add(
                Observable.interval(0, 20, TimeUnit.MINUTES, Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(getAdvisoryObserver())
        )
    }

}
