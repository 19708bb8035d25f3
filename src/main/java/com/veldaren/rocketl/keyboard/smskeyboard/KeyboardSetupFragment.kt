/*
 * Shows the enable-keyboard screen. When its button is pressed, it sends the user to the system
 * input method settings with a guideline overlay on top while it watches the secure settings. The
 * observer is built in onViewCreated but registered only on the click. On the first change where
 * this keyboard appears as enabled, the observer unregisters itself, brings SmsKeyboardActivity
 * back with the enabled action, and notifies the host through KeyboardSetupFragmentListener.
 */
package com.veldaren.rocketl.keyboard.smskeyboard

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.zaldario.sms.R
import com.veldaren.rocketl.R.id
import com.veldaren.rocketl.keyboard.KeyboardUtils
import com.veldaren.rocketl.util.Utils
import timber.log.Timber

class KeyboardSetupFragment : Fragment() {
    private var settingsContentObserver: ContentObserver? = null
    /**
     * Set only when the host context implements the listener, and cleared in onDetach, so
     * callbacks after detach are dropped.
     */
    private var listener: KeyboardSetupFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_keyboard_setup, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("onAttach")
        if (context is KeyboardSetupFragmentListener) {
            this.listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.trackEvent("sms_enable_keyboard_view_shown")
        // Created with no handler. It fires for any secure setting change, so it rechecks the
        // enabled list each time and stays registered until this keyboard shows up there.
        settingsContentObserver = object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                Timber.d("Content observer, onChange()")
                val isKeyboardEnabled = KeyboardUtils.isThisKeyboardEnabled(context!!)
                if (isKeyboardEnabled) {
                    Utils.trackEvent("sms_keyboard_enabled")
                    activity?.contentResolver?.unregisterContentObserver(this)
                    val intent = Intent(activity, SmsKeyboardActivity::class.java)
                    intent.action = "action_sms_keyboard_enabled"
                    // With CLEAR_TOP and SINGLE_TOP, an existing SmsKeyboardActivity in the task
                    // receives this intent through onNewIntent instead of being recreated, and
                    // that is where the action is handled.
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    listener?.onKeyboardEnabled()
                }
            }

            override fun deliverSelfNotifications(): Boolean {
                return false
            }
        }
        view.findViewById<Button>(R.id.keyboard_walkthrough_btn).setOnClickListener {
            Utils.trackEvent("sms_enable_keyboard_button_clicked")
            invokeInputSettings()
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun invokeInputSettings() {
        // Registered before the settings screen opens so the enable toggle is not missed. Passing
        // notifyForDescendants as true covers every key under Settings.Secure.
        settingsContentObserver?.let { activity?.contentResolver?.registerContentObserver(Settings.Secure.CONTENT_URI, true, it) }
        context?.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        Utils.trackEvent("sms_enable_keyboard_system_prompt_shown")
        context?.startActivity(Intent(context, SmsEnableKeyboardGuidelineActivity::class.java))
    }

    interface KeyboardSetupFragmentListener {
        fun onKeyboardEnabled()
    }
}
