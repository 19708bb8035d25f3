/*
 * Runs as a bound service that reports the whole process's lifecycle as its own and asks the
 * system to restart it after it is killed; creation and start otherwise only defer to
 * BaseBoundService.
 */
package com.veldaren.rocketl.services

import android.app.Service
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.veldaren.rocketl.base.BaseBoundService
import java.util.Calendar
import java.util.concurrent.TimeUnit

class DealsService : BaseBoundService(), LifecycleOwner {
    companion object {
        private val FIRST_APPLY_TIME = TimeUnit.MILLISECONDS.convert(3, TimeUnit.HOURS)
        private val REPEAT_TIME = TimeUnit.MILLISECONDS.convert(0, TimeUnit.SECONDS)
        private val START_TIME = Calendar.getInstance().timeInMillis
    }

    override fun getLifecycle(): Lifecycle
        = ProcessLifecycleOwner.get().lifecycle

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again, possibly with a null intent.
        return Service.START_STICKY
    }
}
