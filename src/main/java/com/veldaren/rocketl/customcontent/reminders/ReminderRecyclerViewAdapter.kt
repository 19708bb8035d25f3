/*
 * Binds each entry of the presenter's mReminders to a row showing the reminder text and its
 * formatted date. The adapter keeps no copy, so its count and its rows reflect whatever the
 * presenter holds when RecyclerView asks. Callers must notify it after the list changes.
 */
package com.veldaren.rocketl.customcontent.reminders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.tasks.ReminderPresenterImpl

import java.text.SimpleDateFormat
import java.util.Locale

class ReminderRecyclerViewAdapter(private val presenter: ReminderPresenterImpl
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The format gives a two-digit month and day, a four-digit year and 24-hour time, using the
     * device locale.
     */
    private val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_taskreminder, parent, false)
        return ReminderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ReminderViewHolder.
        val reminderHolder = holder as ReminderViewHolder
        val reminder = presenter.mReminders[position]
        // Despite its name, mIdView shows the reminder text, not an id.
        reminderHolder.mIdView.text = reminder.reminder
        reminderHolder.mContentView.text = sdf.format(reminder.date)
    }

    override fun getItemCount(): Int = presenter.mReminders.size

    private class ReminderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val mIdView: TextView = itemView.findViewById(R.id.item_number)
        val mContentView: TextView = itemView.findViewById(R.id.content)

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }
}
