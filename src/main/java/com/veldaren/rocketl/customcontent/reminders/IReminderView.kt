/*
 * Optional reminder callbacks with empty defaults, so screens override only what they need.
 */
package com.veldaren.rocketl.customcontent.reminders

import com.veldaren.rocketl.customcontent.tasks.model.Reminder

interface IReminderView {
    fun onReminderAdded(reminder: Reminder) {}
    fun onRemindersLoaded(list: List<Reminder>) {}
}
