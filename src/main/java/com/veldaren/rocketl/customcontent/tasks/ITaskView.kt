/*
 * Callbacks a task screen implements so TaskPresenterImpl can report loads, changes, archives and
 * additions by list position.
 */
package com.veldaren.rocketl.customcontent.tasks

import com.veldaren.rocketl.customcontent.tasks.model.Task

interface ITaskView {

    fun onTasksLoaded(tasks: MutableList<Task>)

    fun onTasksUpdated(position: Int)

    fun onTaskArchived(position: Int)

    fun onTaskAdded()
}
