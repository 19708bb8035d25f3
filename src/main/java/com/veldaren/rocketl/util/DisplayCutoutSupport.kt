package com.veldaren.rocketl.util

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import androidx.annotation.RequiresApi
import timber.log.Timber

object DisplayCutoutSupport {

    /**
     * Sets the height of the letter box to the safe top inset of the display cutout
     *
     * From SDK 28, it's possible to get cutout safe insets from where it is safe to display content
     */
    fun notchSupport(view: View, letterBox: View) {

        // Cutout insets exist only from API 28; below that the letter box keeps its current
        // height.
        if(Build.VERSION.SDK_INT < 28) return

        // Assumes the view's context is an Activity; a wrapped context would throw here.
        val activity = (view.context as Activity)

        displayCutout(activity)?.let { cutout ->
            letterBox.layoutParams.also { llp ->
                var height = cutout.safeInsetTop
                llp.height = height
                Timber.v("notchSupport(): the safe insetTop is -> ${cutout.safeInsetTop}")
                //TODO: evaluate if it's needed to set width for other orientations
                letterBox.layoutParams = llp
            }
        }
    }

    /**
     * Any failure, such as the view not yet attached and rootWindowInsets being null, is logged
     * and yields null, so the letter box is left alone.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    @SuppressLint("InlinedApi")
    private fun displayCutout(activity: Activity): DisplayCutout? {
        val cutout: DisplayCutout?

        try {
            cutout = activity.window.decorView.rootWindowInsets.displayCutout
        } catch (e: Exception) {
            Timber.e(e)
            return null
        }

        return cutout
    }
}
