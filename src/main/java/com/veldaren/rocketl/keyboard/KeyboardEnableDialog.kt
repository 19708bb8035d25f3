/*
 * Dagger fills settingsItemPresenter in onAttach, before any view exists, so the click handlers
 * can read it. The window is set up in two steps: the title bar is dropped when the dialog is
 * created, and full width with a transparent background is applied in onStart. Each button logs an
 * analytics event and then dismisses the dialog.
 */
package com.veldaren.rocketl.keyboard

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.di.DaggerKeyboardEnableDialogComponent
import com.veldaren.rocketl.keyboard.smskeyboard.SmsKeyboardActivity
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.Utils
import javax.inject.Inject

/**
 * Asks the user to enable this app's keyboard. "Enable" opens the keyboard setup flow and, when
 * the keyboard service setting is on, starts the periodic default-keyboard check; "Do it later"
 * closes the prompt and is handed to the registered listener.
 */
class KeyboardEnableDialog : DialogFragment() {
    @Inject
    lateinit var settingsItemPresenter: SettingsItemPresenter
    /**
     * This is held only in a field, so a dialog the system recreates has no listener and its later
     * button just dismisses. Set it after newInstance and before showing.
     */
    private var doItLaterClickListener: View.OnClickListener? = null

    fun registerDialogOnClickListener(listener: View.OnClickListener) {
        doItLaterClickListener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs on every attach, before onCreateView, so the presenter is ready for the
        // click handlers.
        DaggerKeyboardEnableDialogComponent.builder()
            .appComponent((LauncherApp.application as LauncherApp).appComponent)
            .build()
            .inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before content is set, which is why this happens
        // here and not in onStart.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart. This makes the dialog span the full width and
        // lets the layout's own background show instead of the default frame.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_keyboard_enable, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.keyboard_enable_btn)!!.setOnClickListener {
            Utils.trackEvent("keyboard_enableprompt_enable_clicked")
            val context = requireContext()
            if (settingsItemPresenter.isKeyboardServiceEnabled) {
                // Passing the application context keeps the scheduled check from holding on to
                // this fragment's activity.
                KeyboardUtils.startCheckingForKeyboardDefault(context.applicationContext, CHECK_INTERVAL_MILLIS)
            }
            startActivity(Intent(context, SmsKeyboardActivity::class.java))
            dismissAllowingStateLoss()
        }
        view.findViewById<Button>(R.id.keyboard_enable_later_btn)!!.setOnClickListener {
            Utils.trackEvent("keyboard_enableprompt_later_clicked")
            doItLaterClickListener?.onClick(it)
            dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * 43200000 ms, twelve hours between keyboard checks.
         */
        private const val CHECK_INTERVAL_MILLIS = 43200000L

        fun newInstance(): KeyboardEnableDialog = KeyboardEnableDialog()
    }
}
