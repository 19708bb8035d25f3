/*
 * Creates and loads Reminder records in the default Realm, keeps an in-memory copy in mReminders
 * and reports to an optional IReminderView. addReminder stores a reminder, schedules its alarm
 * through TaskAlarmManager, linked to a Task when an id is given, and puts it first in the list.
 * fetchReminders replaces the list with all reminders, or only those of one task. With no view
 * set, the list is still kept up to date.
 */
package com.veldaren.rocketl.customcontent.tasks

import android.content.Context
import com.veldaren.rocketl.customcontent.reminders.IReminderView
import com.veldaren.rocketl.customcontent.reminders.TaskAlarmManager
import com.veldaren.rocketl.customcontent.tasks.model.Reminder
import com.veldaren.rocketl.customcontent.tasks.model.Task
import io.realm.Realm
import io.realm.kotlin.where
import java.util.Date

class ReminderPresenterImpl(private val context: Context) {

    private var view: IReminderView? = null
    private val alarmManager: TaskAlarmManager = TaskAlarmManager(context)
    val mReminders = mutableListOf<Reminder>()

    fun setView(view: IReminderView?) {
        this.view = view
    }

    fun addReminder(text: String, date: Date, taskId: String?) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val reminder = Reminder()
        reminder.setTaskId(taskId)
        reminder.setReminder(text)
        reminder.setDate(date)
        realm.insert(reminder)
        realm.commitTransaction()

        if (taskId != null) {
            // Returns null if no task has this id, and addAlarm then receives a null task just as
            // it does for an unlinked reminder.
            val task: Task? = realm.where<Task>().equalTo("id", taskId).findFirst()
            alarmManager.addAlarm(task, reminder)
        }

        if (taskId == null) {
            alarmManager.addAlarm(null, reminder)
        }

        // The newest reminder goes first, until the next fetchReminders replaces the list in query
        // order.
        mReminders.add(0, reminder)
        view?.onReminderAdded(reminder)
    }

    fun fetchReminders(taskId: String?) {
        val realm = Realm.getDefaultInstance()
        val query = realm.where<Reminder>()
        // A null taskId leaves the query unfiltered, so reminders from every task plus unlinked
        // reminders are loaded.
        if (taskId != null) {
            query.equalTo("taskId", taskId)
        }
        val reminders = query.findAll()
        mReminders.clear()
        mReminders.addAll(reminders)
        view?.onRemindersLoaded(reminders)
    }
}
