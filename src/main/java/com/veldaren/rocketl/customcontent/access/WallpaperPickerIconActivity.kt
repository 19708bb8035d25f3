/*
 * Logs a click, opens a system chooser of apps that handle the set-wallpaper action, and finishes
 * at once.
 */
package com.veldaren.rocketl.customcontent.access

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.util.Utils

class WallpaperPickerIconActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.trackEvent("user_icon_wallpaper_picker_clicked", LauncherApp.application)
        startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SET_WALLPAPER),
                "Select Wallpaper"
            )
        )
        // Finishing right after launching the chooser keeps this activity, which has no screen of
        // its own, off the back stack.
        finish()
    }
}
