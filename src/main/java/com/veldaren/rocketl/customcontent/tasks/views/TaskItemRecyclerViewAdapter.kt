/*
 * Shows the presenter's tasks as rows with a completion checkbox and an editable title, and sends
 * changes back to the presenter. Item count, binding and click lookups all index by position into
 * the same presenter.mTasks list. Tapping a row opens the reminder screen with the task's id and
 * title, ticking the box reports completion, and typing reports the new title after a delay.
 */
package com.veldaren.rocketl.customcontent.tasks.views

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.reminders.NewTaskReminderActivity
import com.veldaren.rocketl.customcontent.tasks.TaskPresenterImpl
import com.veldaren.rocketl.util.Utils

import kotlinx.android.synthetic.main.fragment_taskitem.view.*

class TaskItemRecyclerViewAdapter(
        val presenter: TaskPresenterImpl)
    : RecyclerView.Adapter<TaskItemRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_taskitem, parent, false)
        val viewHolder = ViewHolder(view)
        // The listener is attached once per holder, and it reads adapterPosition at click time, so
        // a recycled holder opens whichever task it currently shows.
        viewHolder.itemView.setOnClickListener {
            val curTask = presenter.mTasks[viewHolder.adapterPosition]

            it.context.startActivity(Intent(it.context, NewTaskReminderActivity::class.java)
                    .putExtra("extra_task_id", curTask.id)
                    .putExtra("extra_task_text", curTask.title))
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = presenter.mTasks[position]
        // Clearing the listener first stops the isChecked assignment on a recycled holder from
        // firing the previous binding's listener for a task nobody touched.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = task.isCompleted
        holder.taskView.task = task
        holder.checkBox.setOnCheckedChangeListener({ buttonView, isChecked ->
            if (isChecked) {
                Utils.trackEvent("task_completed", holder.checkBox.context)
            }
            presenter.changeComplete(isChecked, holder.adapterPosition)
        })

        // The tag holds the watcher from the last bind; removing it keeps a recycled holder from
        // piling up watchers that each report every edit.
        val oldWatcher = holder.taskView.tag as? TextWatcher

        if (oldWatcher != null) {
            holder.taskView.removeTextChangedListener(oldWatcher)
        }

        val tw = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Each text change schedules its own call 700 ms later that sends whatever the
                // field holds when it runs, so typing three letters gives three calls, each
                // carrying the full text at that moment.
                holder.taskView.postDelayed({
                    presenter.changeTitle(holder.taskView.text.toString(), holder.adapterPosition)
                }, 700)
            }
        }
        // Remember the watcher so it can be removed when the holder is rebound
        holder.taskView.tag = tw
        holder.taskView.addTextChangedListener(tw)

    }

    override fun getItemCount(): Int {
        return presenter.mTasks.size
    }

    inner class ViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        val checkBox: CheckBox = mView.checkBox
        val taskView: TaskView = mView.taskView
    }
}
