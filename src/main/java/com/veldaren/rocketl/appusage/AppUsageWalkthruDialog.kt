/*
 * Shows dialog_app_usage_walkthru in an untitled dialog stretched to the full screen over a
 * transparent background, and reports the user's choice to the host context when that host
 * implements WalkthruChoiceListener. Each button dismisses the dialog before calling its callback,
 * and onDismiss always reports onWalkthruDismissed, so a button press produces two callbacks: the
 * choice and the dismissal.
 */
package com.veldaren.rocketl.appusage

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

class AppUsageWalkthruDialog : DialogFragment() {
    private var walkthruChoiceListener: WalkthruChoiceListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves the listener null when the host lacks the interface; every callback
        // is then skipped without error.
        walkthruChoiceListener = context as? WalkthruChoiceListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before content is attached, which happens later in the
        // DialogFragment lifecycle.
        alertDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(false)
        return alertDialog
    }

    override fun onStart() {
        super.onStart()
        // Applied at each start so the window fills the screen; the transparent background lets
        // the inflated layout draw to the edges.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_app_usage_walkthru, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        walkthruChoiceListener?.onWalkthruDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The step title is built from the app_name string resource, e.g. "Tap " followed by that
        // name.
        requireView().findViewById<TextView>(R.id.firstStepTitleTv).text = "Tap ${getString(R.string.app_name)}"
        requireView().findViewById<Button>(R.id.grantPermissionButton).setOnClickListener {
            // Allowing state loss lets the dismissal go through even if the host has already saved
            // its state.
            dismissAllowingStateLoss()
            walkthruChoiceListener?.onOpenSettingsClicked()
        }
        requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
            dismissAllowingStateLoss()
            walkthruChoiceListener?.onCancelClicked()
        }
    }

    interface WalkthruChoiceListener {
        fun onWalkthruDismissed()
        fun onOpenSettingsClicked()
        fun onCancelClicked()
    }
}
