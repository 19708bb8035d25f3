/*
 * Schedules and cancels one-shot wake-up alarms that broadcast to AlarmReceiver with the task and
 * reminder ids as extras. Each alarm's PendingIntent is keyed by reminder.requestId, so
 * removeAlarm must build an intent for the same receiver with that request code.
 */
package com.veldaren.rocketl.customcontent.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.veldaren.rocketl.customcontent.tasks.model.Reminder
import com.veldaren.rocketl.customcontent.tasks.model.Task

import timber.log.Timber

class TaskAlarmManager(private val context: Context) {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun addAlarm(task: Task?, reminder: Reminder) {
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        // A null task stores a null task_id extra.
        alarmIntent.putExtra("task_id", task?.id)
        alarmIntent.putExtra("task_reminder_id", reminder.id)

        // FLAG_UPDATE_CURRENT makes re-adding the same requestId reuse the existing PendingIntent
        // with new extras. As a result, each requestId has at most one pending alarm.
        val pendingIntent = PendingIntent.getBroadcast(
                context,
                reminder.requestId,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        Timber.d("Setting alarm for time: ${reminder.date.time}")
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. On newer API levels, set
        // delivery may be inexact.
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.date.time, pendingIntent)
    }

    fun removeAlarm(task: Task?, reminder: Reminder) {
        // Must match the intent used in addAlarm so the pending intent is found and cancelled
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        alarmIntent.putExtra("task_id", task?.id)
        alarmIntent.putExtra("task_reminder_id", reminder.id)

        // The PendingIntent lookup compares the request code and the intent's component, not its
        // extras. The requestId is therefore what ties this call to the alarm set in addAlarm.
        val pendingIntent = PendingIntent.getBroadcast(
                context,
                reminder.requestId,
                alarmIntent,
                0
        )
        alarmManager.cancel(pendingIntent)
    }

    companion object
}
