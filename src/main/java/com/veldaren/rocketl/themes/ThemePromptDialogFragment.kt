/*
 * Shows a full-screen, untitled dialog with a transparent background that asks the user to set a
 * theme, with the app name filled into its message. Each button tells the optional
 * OnClickListener, logs a tracking event and dismisses the dialog. The window is set up across
 * lifecycle steps: the title is removed in onCreateDialog, the size and background are set in
 * onStart, and the animation style is set in onActivityCreated. After the first layout pass, the
 * positive button plays a flash animation.
 */
package com.veldaren.rocketl.themes

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView

import com.zaldario.sms.R
import com.veldaren.rocketl.util.Utils

/**
 * [ThemePromptDialogFragment] DialogFragment that prompts the user to set a theme
 */

class ThemePromptDialogFragment : DialogFragment() {

    /**
     * Set by the host before the buttons are tapped; when it is null, taps still log and dismiss
     * but notify no one.
     */
    var onClickListener: OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rDialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before content is set, so this happens here and not
        // in onStart.
        rDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return rDialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window!!.setLayout(width, height)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onActivityCreated(arg0: Bundle?) {
        super.onActivityCreated(arg0)
        val dialog = dialog
        val window = dialog.window
        // Applied here so the dialog's enter and exit use the DialogAnimation style.
        window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_theme_prompt, container, false)
        val text = view.findViewById(com.veldaren.rocketl.R.id.textView_theme_prompt_msg) as TextView
        val textActual = text.text.toString()
        // The layout's message acts as a format string, so a %s in it is replaced by the app name.
        val textReplaced = String.format(textActual, getString(R.string.app_name))
        text.text = textReplaced
        val negativeButton = view.findViewById(com.veldaren.rocketl.R.id.button_theme_prompt_neg) as Button
        val positiveButton = view.findViewById(com.veldaren.rocketl.R.id.button_theme_prompt_pos) as Button
        Utils.trackEvent("theme_prompt_shown", activity)
        positiveButton.setOnClickListener {
            onClickListener?.onPositiveClick()
            Utils.trackEvent("theme_prompt_set_tapped", activity)
            // Allowing state loss avoids an exception when a tap arrives after the host has saved
            // its state.
            dismissAllowingStateLoss()
        }

        negativeButton.setOnClickListener {
            Utils.trackEvent("theme_prompt_dialog_cancel_tapped", activity)
            onClickListener?.onNegativeClick()
            dismissAllowingStateLoss()
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the flash plays once, on the first layout
                // pass, and not on every relayout.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val material = AnimationUtils.loadAnimation(activity,
                                                            R.anim.flash)
                positiveButton.startAnimation(material)
            }
        })

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnClickListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

}
