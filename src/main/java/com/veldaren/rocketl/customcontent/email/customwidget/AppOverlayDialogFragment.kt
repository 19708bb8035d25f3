/*
 * A full-screen, untitled dialog with a transparent background that asks the user to let the app
 * draw over other apps. The enable button records an analytics event and calls initWindowAlert. If
 * WindowAlertManager lacks the permission, it shows a toast, requests the permission and marks it
 * as requested. Otherwise it starts the window alert service through a connection whose callbacks
 * only log. Both buttons end in dismissDialog, which tells a host that implements
 * OnAppOverlayListener before the dialog closes.
 */
package com.veldaren.rocketl.customcontent.email.customwidget

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.zaldario.sms.R
import com.veldaren.rocketl.util.Utils
import com.veldaren.rocketl.windowalert.WindowAlertManager

import timber.log.Timber

class AppOverlayDialogFragment : DialogFragment() {
    /**
     * The service connection callbacks check this flag, and it is fixed at true, so they always
     * log.
     */
    internal val LOGD = true

    /**
     * onAttach picks this up only when the attaching Context implements it, usually the host
     * activity.
     */
    interface OnAppOverlayListener {
        fun onAppOverlayDialogDismissed()
    }

    /**
     * Stays null when the host does not implement the interface, and dismissDialog then only
     * closes the dialog.
     */
    private var listener: OnAppOverlayListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title is removed on the window here, before the fragment's view is set as the dialog
        // content, because window features can only be requested before content is added.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnAppOverlayListener) {
            listener = context
        }
    }

    override fun onStart() {
        super.onStart()

        // A local copy of the nullable dialog property lets the null check smart-cast it.
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            // MATCH_PARENT in both directions plus a transparent background lets the inflated
            // layout cover the screen without the default dialog frame showing.
            dialog.window!!.setLayout(width, height)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_app_overlay_permission, container, false)

        val enableBtn: Button = view.findViewById(com.veldaren.rocketl.R.id.enable_app_overlay_btn)
        val dismissBtn: Button = view.findViewById(com.veldaren.rocketl.R.id.dismiss_app_overlay_btn)

        enableBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Timber.d("Enable AppOverlay button clicked")
                Utils.trackEvent("window_overlay_layout_enabled_clicked", context)
                // initWindowAlert runs before dismissDialog so that context and activity, which
                // the toast and the permission request use, are still attached.
                initWindowAlert()
                dismissDialog()
            }
        })

        dismissBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Timber.d("Dismiss button clicked for AppOverlay")
                Utils.trackEvent("window_overlay_layout_dismissed", context)
                dismissDialog()
            }
        })
        return view
    }

    /**
     * The listener is notified first. dismissAllowingStateLoss lets the dialog close even if the
     * host's state has already been saved.
     */
    private fun dismissDialog() {
        listener?.onAppOverlayDialogDismissed()
        dismissAllowingStateLoss()
    }

    /**
     * Handed to startWindowAlertService. Neither callback keeps a reference to the service; each
     * only logs.
     */
    private val windowAlertServiceConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (LOGD) {
                Timber.d("Window Alert Service Connected")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            if (LOGD) {
                Timber.d("Window Alert Service Disconnected")
            }
        }
    }

    /**
     * There are two branches. Without permission, the service is not started; the user is sent to
     * grant it and the manager records that the request was made. With permission, the service is
     * started.
     */
    private fun initWindowAlert() {
        val wam: WindowAlertManager = WindowAlertManager.getInstance()

        if (!wam.hasPermissions()) {
            Toast.makeText(context, "Please turn on Draw-on-Top permission for ${getString(R.string.app_name)}", Toast.LENGTH_LONG).show()
            wam.requestPermission(activity)
            wam.setPermissionRequested(true)
        } else {
            wam.startWindowAlertService(windowAlertServiceConn)
        }
    }

    /**
     * Only calls through to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
