/*
 * Adds a shortcut that launches SearchActivityBrowser to the first home screen, but only when no
 * workspace item already has an intent string containing "SearchActivityBrowser" and the title
 * "Web". LauncherUtils flags pick the placement path. Shield and email launchers try a fixed cell
 * near the lower right of screen 0 through MigrationHelper, falling back to its first free cell.
 * Every other launcher builds the shortcut here, saves it to the database and then adds its view.
 * Call doMigration on the main thread once the workspace has at least one screen.
 */
package com.veldaren.rocketl.migrations

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import com.veldaren.rocketl.BubbleTextView
import com.veldaren.rocketl.CellLayout
import com.veldaren.rocketl.Launcher
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.LauncherModel
import com.veldaren.rocketl.LauncherSettings
import com.veldaren.rocketl.ShortcutInfo
import com.veldaren.rocketl.Workspace
import com.veldaren.rocketl.compat.LauncherActivityInfoCompat
import com.veldaren.rocketl.search.SearchActivityBrowser
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils
import java.util.HashMap
import timber.log.Timber

object VeldaRenBrowserMigration {

    /**
     * Returns false when the icon already exists or the fixed-cell path throws; otherwise true,
     * which means placement was attempted, not that a free cell was found.
     */
    fun doMigration(context: Context, launcher: Launcher): Boolean {
        // If there's already a browser icon on the home screen, don't add it
        val browserIcon = launcher.workspace.getFirstMatch({ info, view ->
            info != null && info.intent != null && info.intent!!.toString().contains("SearchActivityBrowser") && info.title == "Web"
        })
        if (browserIcon != null) {
            Timber.d("There's a browser icon already on homescreen!")
            return false
        }

        val app = LauncherAppState.getInstance()
        if (!LauncherUtils.isShieldLauncher() && !LauncherUtils.isEmailLauncher()) {
            // Add browser icon in first space available starting from the upper left corner
            addBrowserIconInAvailableSpace(launcher.workspace, launcher, app, false)
        } else {
            try {
                // Add browser icon 3 from the right and 2 from the bottom
                val screen = launcher.workspace.screens.get(0) as CellLayout
                // Example: on a 5x5 grid x = 2 and y = 3, zero-based, which is the third column
                // from the right and the second row from the bottom.
                val xCount = screen.countX
                val yCount = screen.countY
                val x = xCount - 3
                val y = yCount - 2
                // The fixed cell is used only if that single cell is empty; otherwise
                // MigrationHelper picks the first free cell.
                val spaceVacant = screen.isRegionVacant(x, y, 1, 1)
                if (spaceVacant) {
                    MigrationHelper.addIconToSpecifiedSpace(launcher.workspace, launcher, app, SearchActivityBrowser::class.java, x, y)
                } else {
                    MigrationHelper.addIconToAvailableSpace(launcher.workspace, launcher, app, SearchActivityBrowser::class.java)
                }
            } catch(e: Exception) {
                // Any exception on this path is reported as a "handled_crash" event with its
                // message, and false tells the caller nothing was added.
                val metrics = HashMap<String, String>()
                metrics.put("cause", "VeldarenBroserMigration, NullpointerException ${e.message} ")
                Utils.trackEvent("handled_crash", null, metrics, false)
                return false
            }
        }

        return true
    }

    /**
     * lastCell is read only when isAccessLauncher is true, and doMigration always passes false.
     */
    private fun addBrowserIconInAvailableSpace(workspace: Workspace, launcher: Launcher, app: LauncherAppState, lastCell: Boolean) {
        // Add items to the first screen only.
        val screen = workspace.screens.get(0) as CellLayout
        // If there's already a browser shortcut present anywhere on any screen, don't add it
        val browserIcon = workspace.getFirstMatch({ info, view ->
            info != null && info.intent != null && info.intent!!.toString().contains("SearchActivityBrowser") && info.title == "Web"
        })
        if (browserIcon != null) {
            Timber.v("There's a browser icon already on homescreen!")
            return
        }
        // The find call fills this array as column, row, and those coordinates are used for both
        // the database row and the view.
        val cellXY = IntArray(2)
        val result = if(LauncherUtils.isAccessLauncher()) {
            if(lastCell) {
                screen.findLastCellForSpan(cellXY, 1, 1)
            } else {
                screen.findCellForSpan(cellXY, 1, 1)
            }
        } else {
            screen.findCellForSpan(cellXY, 1, 1)
        }
        // When screen 0 has no free 1x1 cell, nothing is added and no error is reported.
        if (result) {
            // Add the browser shortcut in the found cell
            val intent = Intent(launcher, SearchActivityBrowser::class.java)
            val pm = launcher.packageManager
            // The explicit intent resolves to this app's own activity; the ResolveInfo becomes the
            // shortcut's title and icon source.
            val info = pm.resolveActivity(intent, 0)
            val shortcutInfo = LauncherActivityInfoCompat.fromResolveInfo(info, launcher)
            val shortcut = ShortcutInfo(shortcutInfo, launcher)
            val searchBarTextView = BubbleTextView(launcher)
            searchBarTextView.applyFromShortcutInfo(shortcut, app.iconCache)
            searchBarTextView.gravity = Gravity.CENTER
            searchBarTextView.setOnClickListener(launcher)
            searchBarTextView.setTextColor(Color.WHITE)
            // Database row and view both use container desktop, screen 0 and the same cell, so the
            // saved layout matches what is shown.
            LauncherModel.addItemToDatabase(launcher, shortcut,
                    LauncherSettings.Favorites.CONTAINER_DESKTOP.toLong(), 0, cellXY[0], cellXY[1])
            launcher.workspace.addInScreen(searchBarTextView, LauncherSettings.Favorites.CONTAINER_DESKTOP.toLong(),
                    0, cellXY[0], cellXY[1], 1, 1, false)
        }
    }
}
