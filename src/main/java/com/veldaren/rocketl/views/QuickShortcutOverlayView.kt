/*
 * A horizontal strip with a handle that shows or hides a vertical list of app icons; tapping an
 * icon starts that app's intent. showOverlay adds one instance at the right edge through a
 * WindowManager. With overlay permission it uses a system overlay window over the application
 * context; otherwise it uses an ordinary window tied to the activity. Only one overlay is tracked,
 * because showOverlay calls removeOverlay first.
 */
package com.veldaren.rocketl.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.veldaren.rocketl.AppInfo
import com.zaldario.sms.R
import me.drakeet.support.toast.ToastCompat
import timber.log.Timber

/**
 * A handle on the right edge of the screen that opens a column of app shortcuts. Over other apps
 * when the overlay permission is granted, otherwise inside the activity that showed it.
 */
@SuppressLint("ViewConstructor")
class QuickShortcutOverlayView(context: Context, apps: List<AppInfo>) : LinearLayout(context) {

    private val shortcutList: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.view_quick_shortcut_overlay, this, true)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        shortcutList = findViewById(R.id.quick_shortcut_list)
        // Each tap on the handle switches the list between VISIBLE and GONE.
        findViewById<View>(R.id.quick_shortcut_handle).setOnClickListener {
            shortcutList.visibility = if (shortcutList.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        val inflater = LayoutInflater.from(context)
        for (app in apps) {
            // attachToRoot is false, so each icon keeps the layout params from item_quick_shortcut
            // and is added explicitly below.
            val icon = inflater.inflate(R.layout.item_quick_shortcut, shortcutList, false) as ImageView
            icon.setImageBitmap(app.iconBitmap)
            icon.contentDescription = app.title
            icon.tag = app
            icon.setOnClickListener { launch(app) }
            shortcutList.addView(icon)
        }
    }

    private fun launch(app: AppInfo) {
        try {
            context.startActivity(app.intent)
            // The list collapses only after a successful start. If the activity is not found, the
            // list stays open and a toast is shown.
            shortcutList.visibility = View.GONE
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "Unable to launch %s", app.intent)
            ToastCompat.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Holds the one overlay and the manager it was added to. The view must be removed through
         * that same manager.
         */
        private var overlay: QuickShortcutOverlayView? = null
        private var windowManager: WindowManager? = null

        fun showOverlay(activity: Activity, apps: ArrayList<AppInfo>) {
            removeOverlay()
            // Before Android M the overlay permission needs no runtime grant, so drawing over
            // other apps is assumed possible.
            val overApps = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)
            // A window meant to stay over other apps uses the application context, so it does not
            // depend on the activity's lifetime.
            val context: Context = if (overApps) activity.applicationContext else activity
            val type = when {
                !overApps -> WindowManager.LayoutParams.TYPE_APPLICATION
                // From Android O, TYPE_APPLICATION_OVERLAY is the overlay type apps can use; older
                // versions use TYPE_PHONE.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else -> @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
            }
            // FLAG_NOT_FOCUSABLE sends key input to the window below, while touches on the overlay
            // itself still reach it.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
            params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Gives the view its own copy of the list, so later changes to the caller's list do
            // not affect the icons.
            val view = QuickShortcutOverlayView(context, ArrayList(apps))
            manager.addView(view, params)
            overlay = view
            windowManager = manager
        }

        fun removeOverlay() {
            overlay?.let { view ->
                try {
                    windowManager?.removeView(view)
                } catch (e: IllegalArgumentException) {
                    Timber.e(e, "Overlay was not attached")
                }
            }
            // Cleared even when no overlay was tracked, so the next showOverlay always starts from
            // an empty state.
            overlay = null
            windowManager = null
        }
    }
}
