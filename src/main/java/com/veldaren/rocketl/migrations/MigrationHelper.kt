/*
 * Shared helpers for the home screen migrations. Each migration has a boolean flag in its own
 * preferences file. shouldMigrate reads the flag and updatePrefVersion sets it. Icons are resolved
 * from an activity class into a ShortcutInfo, written to the favorites database on the desktop
 * container of screen 0, and added to the workspace as a BubbleTextView that the launcher handles
 * clicks for. The Once methods combine the flag check with placement: a web shortcut sets its flag
 * only when it fits, while addIconOnce sets its flag after one attempt.
 */
package com.veldaren.rocketl.migrations

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.veldaren.rocketl.BubbleTextView
import com.veldaren.rocketl.CellLayout
import com.veldaren.rocketl.ItemInfo
import com.veldaren.rocketl.Launcher
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.LauncherModel
import com.veldaren.rocketl.LauncherSettings
import com.veldaren.rocketl.ShortcutInfo
import com.veldaren.rocketl.Workspace
import com.veldaren.rocketl.compat.LauncherActivityInfoCompat
import com.veldaren.rocketl.search.SearchActivityBrowser
import timber.log.Timber

/**
 * What the migrations share: their once-only flags and putting an icon on the first home screen.
 */
object MigrationHelper {
    /**
     * The flags live in a file separate from the general settings.
     */
    private const val PREFS = "launcher_migrations"

    private fun prefs() = LauncherApp.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A key that has never been written reads as false, so a new migration runs once.
     */
    fun shouldMigrate(prefKey: String): Boolean = !prefs().getBoolean(prefKey, false)

    fun updatePrefVersion(prefKey: String) = prefs().edit().putBoolean(prefKey, true).apply()

    /**
     * The first home screen.
     */
    fun screenCellLayout(workspace: Workspace): CellLayout =
        workspace.screens[0L] ?: workspace.insertNewWorkspaceScreen(0L)

    fun addIconToSpecifiedSpace(workspace: Workspace, launcher: Launcher, appState: LauncherAppState,
                                activity: Class<*>, x: Int, y: Int) {
        // An activity that does not resolve adds nothing; x and y are used as given without a
        // free-cell check.
        val info = shortcutFor(launcher, activity) ?: return
        addToScreen(workspace, launcher, appState, info, x, y)
    }

    fun addIconToAvailableSpace(workspace: Workspace, launcher: Launcher, appState: LauncherAppState,
                                activity: Class<*>) {
        val info = shortcutFor(launcher, activity) ?: return
        addToAvailableSpace(workspace, launcher, appState, info)
    }

    /**
     * Puts the icon in the first free cell of the first home screen; a full screen gets none.
     */
    fun addToAvailableSpace(workspace: Workspace, launcher: Launcher, appState: LauncherAppState, info: ShortcutInfo): Boolean {
        val cell = IntArray(2)
        // findCellForSpan writes the free cell's x and y into the array.
        if (!screenCellLayout(workspace).findCellForSpan(cell, 1, 1)) {
            Timber.w("No space on the first screen for %s", info.title)
            return false
        }
        addToScreen(workspace, launcher, appState, info, cell[0], cell[1])
        return true
    }

    /**
     * Once per flag: a shortcut that opens the page in the in-app browser.
     */
    fun addWebShortcutOnce(launcher: Launcher, prefKey: String, title: String, url: String): Boolean {
        if (!shouldMigrate(prefKey)) return false
        val info = ShortcutInfo()
        info.title = title
        info.intent = Intent(launcher, SearchActivityBrowser::class.java).setData(Uri.parse(url))
        val added = addToAvailableSpace(launcher.workspace, launcher, LauncherAppState.getInstance(), info)
        // The flag is set only after a successful add, so a full screen gets another try on the
        // next run.
        if (added) updatePrefVersion(prefKey)
        return added
    }

    /**
     * Once per flag: the activity's icon in the first free cell.
     */
    fun addIconOnce(launcher: Launcher, prefKey: String, activity: Class<*>): Boolean {
        // The flag is set after this single attempt even when the activity does not resolve or the
        // screen is full, and the method returns true in those cases as well.
        if (!shouldMigrate(prefKey)) return false
        addIconToAvailableSpace(launcher.workspace, launcher, LauncherAppState.getInstance(), activity)
        updatePrefVersion(prefKey)
        return true
    }

    /**
     * Puts a badge on the home screen icon of the activity, if there is one.
     */
    fun badgeIcon(workspace: Workspace, activity: Class<*>) {
        // An icon is matched by the class name of its target component, and the cast drops any
        // match that is not a BubbleTextView.
        val icon = workspace.getFirstMatch { info, _ ->
            info?.targetComponent?.className == activity.name
        } as? BubbleTextView ?: return
        (icon.tag as ItemInfo).badgeCount = 1
        icon.updateBadgeCount()
    }

    private fun shortcutFor(launcher: Launcher, activity: Class<*>): ShortcutInfo? {
        val resolveInfo = launcher.packageManager.resolveActivity(Intent(launcher, activity), 0) ?: return null
        return ShortcutInfo(LauncherActivityInfoCompat.fromResolveInfo(resolveInfo, launcher), launcher)
    }

    private fun addToScreen(workspace: Workspace, launcher: Launcher, appState: LauncherAppState,
                            info: ShortcutInfo, x: Int, y: Int) {
        val container = LauncherSettings.Favorites.CONTAINER_DESKTOP.toLong()
        // The screen is fixed at 0, the same screen where screenCellLayout found the cell.
        LauncherModel.addItemToDatabase(launcher, info, container, 0, x, y)
        val view = BubbleTextView(launcher)
        view.applyFromShortcutInfo(info, appState.iconCache)
        // Clicks go to the launcher, which opens the shortcut's intent.
        view.setOnClickListener(launcher)
        workspace.addInScreen(view, container, 0, x, y, 1, 1, false)
    }
}
