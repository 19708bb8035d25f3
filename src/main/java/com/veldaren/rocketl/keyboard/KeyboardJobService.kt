/*
 * Each run is decided in onStartJob and finished before it returns, so nothing carries over to
 * onStopJob. The default-keyboard test comes first because a default keyboard is also enabled.
 * After that, an enabled keyboard gets the switch reminder and a disabled one gets the enable
 * reminder. pushReminder builds a notification whose tap opens MainLauncher with that prompt's
 * action.
 */
package com.veldaren.rocketl.keyboard

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zaldario.sms.R
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.notifications.NotificationChannels
import com.veldaren.rocketl.util.Utils
import timber.log.Timber

/**
 * The periodic keyboard check KeyboardUtils schedules: while this app's keyboard is not the
 * default input method it posts a reminder that opens the home screen's enable or switch prompt;
 * once it is the default, the job cancels itself.
 */
class KeyboardJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        when {
            KeyboardUtils.isThisKeyboardSetAsDefaultIME(this) -> {
                Timber.d("Keyboard is the default input method, stopping the check")
                Utils.trackEvent("keyboard_defaultchecker_done")
                (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(params.jobId)
            }
            KeyboardUtils.isThisKeyboardEnabled(this) -> {
                pushReminder("action_keyboard_default_prompt", R.string.keyboard_reminder_switch_text)
            }
            else -> {
                pushReminder("action_keyboard_enable_prompt", R.string.keyboard_reminder_enable_text)
            }
        }
        // Returning false tells the scheduler the work is already done, so jobFinished is not
        // needed.
        return false
    }

    /**
     * Returning false asks the scheduler not to retry an interrupted run.
     */
    override fun onStopJob(params: JobParameters): Boolean = false

    private fun pushReminder(action: String, textRes: Int) {
        Utils.trackEvent("keyboard_defaultchecker_reminder", action)
        val intent = Intent(applicationContext, MainLauncher::class.java).apply {
            this.action = action
            // Starting an activity from a service context requires the new-task flag.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val pendingIntent = PendingIntent.getActivity(applicationContext, NOTIFICATION_ID, intent,
            if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT)
        // The app name is formatted into the reminder text.
        val text = getString(textRes, getString(R.string.app_name))
        val notification = NotificationCompat.Builder(this, NotificationChannels.DEFAULT_LAUNCHER_ID)
            .setSmallIcon(R.drawable.sms_widget_logo)
            .setContentTitle(getString(R.string.keyboard_reminder_title))
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification is shown only if its channel exists; creating a channel
            // that already exists is harmless.
            manager.createNotificationChannel(NotificationChannels.defaultLauncherChannel())
        }
        // Posting under the same id replaces any earlier reminder posted with this id.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val NOTIFICATION_ID = 243
    }
}
