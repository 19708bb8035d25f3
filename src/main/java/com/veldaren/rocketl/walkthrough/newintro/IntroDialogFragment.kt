/*
 * Full-screen, transparent-backed dialog whose title is filled with the app name and whose one
 * button closes it. The host is found in onAttach by casting the context and is dropped in
 * onDetach, so only an attached host is told of the dismissal.
 */
package com.veldaren.rocketl.walkthrough.newintro

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zaldario.sms.R

/**
 * Short introduction of the launcher; closing it, by its button or back, tells the host through
 * OnIntroListener.
 */
class IntroDialogFragment : DialogFragment() {
    private var listener: OnIntroListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement OnIntroListener; dismissal then reports nothing.
        listener = context as? OnIntroListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested before the dialog gets its content, as Window.requestFeature requires.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.intro_title)!!
        // The title string is a format with the app name as its argument.
        title.text = getString(R.string.intro_title, getString(R.string.app_name))
        // Button dismissal also goes through onDismiss, so the host hears it there.
        view.findViewById<Button>(R.id.intro_start_btn)!!.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way the dialog closes, so the host is told once per dismissal.
        listener?.onIntroDismiss()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnIntroListener {
        fun onIntroDismiss()
    }
}
