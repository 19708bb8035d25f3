/*
 * Keeps the ordered list of non-archived tasks in mTasks, writes each change to the default Realm,
 * then tells the optional ITaskView which position changed. fetchTasks has to run first, because
 * the other methods index mTasks by position. Reordering, archiving and adding keep each task's
 * position field equal to its index in the list. Archiving a task also cancels and deletes its
 * reminders.
 */
package com.veldaren.rocketl.customcontent.tasks

import android.content.Context
import com.veldaren.rocketl.customcontent.reminders.TaskAlarmManager
import com.veldaren.rocketl.customcontent.tasks.model.Reminder
import com.veldaren.rocketl.customcontent.tasks.model.Task
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.where
import java.util.Collections
import java.util.Date
import timber.log.Timber

class TaskPresenterImpl(private val context: Context) {

    private var view: ITaskView? = null
    val alarmManager = TaskAlarmManager(context)
    val mTasks = mutableListOf<Task>()

    fun setView(view: ITaskView?) {
        this.view = view
    }

    fun fetchTasks() {
        val realm = Realm.getDefaultInstance()
        // Only tasks that are not archived are loaded, sorted by their stored position, so list
        // index matches position after a load.
        val tasks = realm.where<Task>().equalTo("archived", false).findAll().sort("position", Sort.ASCENDING)
        mTasks.clear()
        mTasks.addAll(tasks.toMutableList())
        view?.onTasksLoaded(mTasks)
    }

    fun changeComplete(complete: Boolean, position: Int) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val task = mTasks[position]
        // Two setCompleted overloads are used: the Date one stores the time of completion, or null
        // when unchecked, and the Boolean one stores the flag.
        task.setCompleted(if (complete) Date() else null)
        task.setCompleted(complete)
        realm.insertOrUpdate(task)
        realm.commitTransaction()
        view?.onTasksUpdated(position)

        realm.close()
    }

    fun changeTitle(title: String, position: Int) {
        // Only positions above 0 are written, and no view callback follows in either case.
        if (position > 0) {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            val task = mTasks[position]
            task.setTitle(title)
            realm.insertOrUpdate(task)
            realm.commitTransaction()

            realm.close()
        }
    }

    fun archiveTask(position: Int) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // Looks the task up again by id inside the transaction so the changes apply to the
            // stored record.
            val archivedTasks = it.where<Task>().equalTo("id", mTasks[position].id).findAll()
            for (task in archivedTasks) {
                task.setArchived(true)

                val reminders = it.where<Reminder>().equalTo("taskId", task.id).findAll()
                for (reminder in reminders) {
                    // The alarm is cancelled before the reminder row is deleted, so removeAlarm
                    // still gets the reminder's data.
                    alarmManager.removeAlarm(task, reminder)
                    reminder.deleteFromRealm()
                }

                realm.insertOrUpdate(task)
            }

            // Removing the entry moves every later task up by one, and the loop renumbers them;
            // for example, archiving index 1 of 4 leaves 3 tasks, and the former indices 2 and 3
            // get positions 1 and 2.
            mTasks.removeAt(position)

            for (i in (position..(mTasks.size - 1))) {
                val task = mTasks[i]
                task.setPosition(i)
                realm.insertOrUpdate(task)
            }
        }
        realm.close()
        view?.onTaskArchived(position)
    }

    fun changePosition(fromPosition: Int, toPosition: Int) {
        Timber.d("Moved position $fromPosition to $toPosition")
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // Moves the item with adjacent swaps: moving 1 to 3 swaps (1,2) then (2,3), so the
            // tasks that were at 2 and 3 end up at 1 and 2; moving 3 to 1 swaps (3,2) then (2,1).
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(mTasks, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(mTasks, i, i - 1)
                }
            }
            // Every position is rewritten, not just the range that moved, so the stored order
            // always matches the list.
            for (i in 0 until mTasks.size) {
                val task = mTasks[i]
                task.setPosition(i)
                realm.insertOrUpdate(task)
            }
            realm.close()
        }
    }

    fun addTask(title: String) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val task = Task()
        task.setTitle(title)
        task.setCreated(Date())
        // The new task takes position 0, and the loop renumbers the others from 1; when the list
        // held only the new task, the range 1..0 is empty and nothing is renumbered.
        task.setPosition(0)
        realm.insert(task)
        mTasks.add(0, task)

        for (i in (1..(mTasks.size - 1))) {
            mTasks[i].setPosition(i)
        }

        realm.commitTransaction()
        view?.onTaskAdded()
        realm.close()
    }
}
