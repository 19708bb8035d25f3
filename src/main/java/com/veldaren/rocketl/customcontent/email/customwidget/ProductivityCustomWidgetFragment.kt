/*
 * A row of three icons (inbox, tasks and reminders). Each records its own analytics event and then
 * starts MainLauncher with its own action. The views are bound in onViewCreated, and each click
 * listener only forwards to a private method that builds and starts the intent.
 */
package com.veldaren.rocketl.customcontent.email.customwidget

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.util.Utils

import timber.log.Timber

class ProductivityCustomWidgetFragment : Fragment() {

    /**
     * These are lateinit and assigned in onViewCreated; reading one before that throws.
     */
    private lateinit var inboxImageView: ImageView
    private lateinit var taskImageView: ImageView
    private lateinit var remsImageView: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("onCreateView(): Productivity Widget created.")
        return inflater.inflate(R.layout.item_productivity_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inboxImageView = view.findViewById(com.veldaren.rocketl.R.id.widget_inbox_icon)
        taskImageView = view.findViewById(com.veldaren.rocketl.R.id.widget_task_icon)
        remsImageView = view.findViewById(com.veldaren.rocketl.R.id.widget_reminders_icon)

        inboxImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                inboxClickListener()
            }
        })

        taskImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tasksClickListener()
            }
        })

        remsImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                remsClickListener()
            }
        })
    }

    /**
     * The three intents differ only in their action and tracked event name. Each targets
     * MainLauncher explicitly, and none adds flags or extras.
     */
    private fun inboxClickListener() {
        Timber.d("Inbox clicked")
        Utils.trackEvent("widget_inbox_icon_clicked", LauncherApp.application)

        val inboxIntent = Intent(LauncherApp.application, MainLauncher::class.java)
        inboxIntent.action = "com.zaldario.sms.action.VIEW_INBOX"
        // The intent is started through the fragment's own startActivity, which relies on the
        // fragment being attached when the click arrives.
        startActivity(inboxIntent)
    }

    private fun tasksClickListener() {
        Timber.d("Task clicked")
        Utils.trackEvent("widget_tasks_icon_clicked", LauncherApp.application)

        val taskIntent = Intent(LauncherApp.application, MainLauncher::class.java)
        // Same pattern as the inbox intent, with the tasks action.
        taskIntent.action = "com.zaldario.sms.action.VIEW_TASKS"
        startActivity(taskIntent)
    }

    private fun remsClickListener() {
        Timber.d("Rems clicked")
        Utils.trackEvent("widget_reminders_icon_clicked", LauncherApp.application)

        val remsIntent = Intent(LauncherApp.application, MainLauncher::class.java)
        // Same pattern as the inbox intent, with the reminders action.
        remsIntent.action = "com.zaldario.sms.action.VIEW_REMINDERS"
        startActivity(remsIntent)
    }

    /**
     * Only calls through to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
