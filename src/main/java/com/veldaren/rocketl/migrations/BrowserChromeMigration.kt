/*
 * Performs a one-time migration that puts the Chrome launcher activity into the center column of
 * the hotseat, replacing any shortcut already there. doMigration checks a preference flag and
 * reads the shortcut in the center cell. It reuses that shortcut's row, container and screen for
 * the new icon. Unless the access launcher mode is on, it then hands off to
 * addChromeIconInHotseat, and it records the flag afterward. The helper removes the old item from
 * both the database and the workspace before writing and showing the new shortcut in the same
 * cell.
 */
package com.veldaren.rocketl.migrations

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import com.veldaren.rocketl.BubbleTextView
import com.veldaren.rocketl.Launcher
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.LauncherModel
import com.veldaren.rocketl.ShortcutInfo
import com.veldaren.rocketl.compat.LauncherActivityInfoCompat
import com.veldaren.rocketl.util.LauncherUtils
import timber.log.Timber

object BrowserChromeMigration {
    fun doMigration(context: Context, launcher: Launcher): Boolean {
        var info: ShortcutInfo? = null
        // shouldMigrate with this key decides whether to continue; once the flag has been applied,
        // the method returns false and changes nothing.
        if (!MigrationHelper.shouldMigrate("pref_chrome_browser_migration_applied")) {
            Timber.d("Latest migration for ${BrowserChromeMigration::class.java.simpleName} already applied!")
            return false
        }

        //get the launcher application
        val app = LauncherApp.application as LauncherApp
        //get the launcher's app state
        val appState = LauncherAppState.getInstance()
        //get the hotseat
        val hotseat = launcher.hotseat
        //get the hotseat's layout
        val hotseatLayout = hotseat.layout

        //get the center of the hotseat
        val x = hotseatLayout.countX / 2

        //get the view in the center of the hotseat
        val view: BubbleTextView?

        view = if (hotseatLayout.getChildAt(x, 0) is BubbleTextView) {
            hotseatLayout.getChildAt(x, 0) as BubbleTextView
        } else {
            null
        }

        //get the tag of the view in the center
        if (view != null) {
            // The tag is cast without a check, so a center view must carry a ShortcutInfo.
            info = view.tag as ShortcutInfo
        }

        //get the position and store it
        var y = 0
        // y stays at row 0 when the center cell is empty. Otherwise it copies the found item's
        // row, so with countX 5 the icon goes to column 2 of that row.
        if (info != null) {
            y = (view!!.tag as ShortcutInfo).cellY
        }

        //set defaults for adding shortcuts
        var screenId = 2L
        // These defaults are kept only when no shortcut was found in the center cell.
        var container: Long = -101


        if (info != null) {
            //save the container information
            container = info.container

            //save the screenID information
            screenId = info.screenId


        }

        // The preference flag below is updated whether or not this branch runs.
        if (!LauncherUtils.isAccessLauncher()) {
            addChromeIconInHotseat(app, context, info, launcher, view, container, screenId, x, y, appState)
        }

        //We succeeded
        MigrationHelper.updatePrefVersion("pref_chrome_browser_migration_applied")
        // A true result means the flag was written, even when Chrome did not resolve and nothing
        // was added.
        return true
    }

    private fun addChromeIconInHotseat(
        app: LauncherApp,
        context: Context,
        info: ShortcutInfo?,
        launcher: Launcher,
        view: BubbleTextView?,
        container: Long,
        screenId: Long,
        x: Int,
        y: Int,
        appState: LauncherAppState
    ) {
        // This is a launcher intent restricted to the Chrome package. If no activity resolves, the
        // hotseat and database stay untouched.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.setPackage("com.android.chrome")
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val resolveInfo = launcher.packageManager.resolveActivity(intent, 0)
        if (resolveInfo != null) {
            val appInfo = LauncherActivityInfoCompat.fromResolveInfo(resolveInfo, launcher)
            if (info != null) {
                // The old item is removed from storage and from the view before the new one takes
                // the same cell.
                LauncherModel.deleteItemFromDatabase(context, info)
            }
            if (view != null) {
                launcher.workspace.removeWorkspaceItem(view)
            }
            val item = ShortcutInfo(appInfo, launcher)
            item.cellX = x
            item.cellY = y
            item.screenId = screenId

            //add the chrome item to the hotseat
            LauncherModel.addItemToDatabase(launcher, item, container, screenId, x, y)

            // Building and adding the view here shows Chrome in the hotseat immediately, alongside
            // the database entry written above.
            val shortcutView = BubbleTextView(launcher)
            shortcutView.applyFromShortcutInfo(item, appState.iconCache)
            shortcutView.gravity = Gravity.CENTER
            shortcutView.setOnClickListener(launcher)
            if (LauncherUtils.isAccessLauncher()) {
                shortcutView.lineHeight = 1
                shortcutView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL))
                shortcutView.ellipsize = TextUtils.TruncateAt.END
                shortcutView.setLines(1)
                shortcutView.isSingleLine = true
            }
            // The icon is placed as a 1 by 1 cell at the same container, screen and position that
            // were saved in the database.
            launcher.workspace.addInScreen(shortcutView, container, screenId, x, y, 1, 1, false)
        }
    }
}
