/*
 * Shows a prompt to switch to this app's keyboard, with two buttons: one opens the system input
 * method picker and one dismisses the prompt. Both buttons log a tracking event before the dialog
 * closes. The window is set up in two stages: the title is removed when the dialog is built, and
 * the size and background are set in onStart.
 */
package com.veldaren.rocketl.keyboard

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.zaldario.sms.R
import com.veldaren.rocketl.util.Utils

/**
 * Asks the user to switch to this app's keyboard, which is enabled but not the current input
 * method; "Switch" opens the system input method picker.
 */
class KeyboardSwitchDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature must be requested before the window gets its content, and
        // DialogFragment adds the content after this method returns.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window is resized here because it exists and is attached by onStart; a full-width
        // window with a transparent background lets the inflated layout draw its own frame.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_keyboard_switch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the layout has no button with this id.
        view.findViewById<Button>(R.id.keyboard_switch_btn)!!.setOnClickListener {
            Utils.trackEvent("keyboard_switchprompt_switch_clicked")
            val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showInputMethodPicker()
            // The picker is a separate system dialog, so this prompt can close at once;
            // dismissAllowingStateLoss does not throw if the activity has already saved its state.
            dismissAllowingStateLoss()
        }
        view.findViewById<Button>(R.id.keyboard_switch_later_btn)!!.setOnClickListener {
            Utils.trackEvent("keyboard_switchprompt_later_clicked")
            dismissAllowingStateLoss()
        }
    }
}
