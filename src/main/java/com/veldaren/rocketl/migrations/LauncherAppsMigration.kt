/*
 * Creates a desktop folder named folderName on the given screen and fills it with shortcuts to the
 * given activity classes. If any folder on the workspace already has that title, nothing happens.
 * The folder is written to the database at the first free cell of the screen, then each shortcut
 * is written into it by position, and the folder icon is added to the view.
 */
package com.veldaren.rocketl.migrations

import android.content.Intent
import com.veldaren.rocketl.FolderInfo
import com.veldaren.rocketl.Launcher
import com.veldaren.rocketl.LauncherModel
import com.veldaren.rocketl.LauncherSettings
import com.veldaren.rocketl.ShortcutInfo
import com.veldaren.rocketl.compat.LauncherActivityInfoCompat

/**
 * Gathers the app's own screens into one folder on a home screen, unless a folder of that name is
 * there already.
 */
object LauncherAppsMigration {
    fun createLauncherApps(launcher: Launcher, folderName: String, screen: Int, activities: List<*>) {
        val workspace = launcher.workspace
        // The match is on title only, so a user folder with the same name also stops the run.
        if (workspace.getFirstMatch { info, _ -> info is FolderInfo && info.title == folderName } != null) return
        val folder = FolderInfo()
        folder.title = folderName
        for (activity in activities) {
            // The cast throws for list entries that are not classes; an activity that does not
            // resolve is skipped.
            val resolveInfo = launcher.packageManager.resolveActivity(Intent(launcher, activity as Class<*>), 0) ?: continue
            folder.contents.add(ShortcutInfo(LauncherActivityInfoCompat.fromResolveInfo(resolveInfo, launcher), launcher))
        }
        val screenId = screen.toLong()
        // A missing screen is created, so any screen number can be passed.
        val layout = workspace.screens[screenId] ?: workspace.insertNewWorkspaceScreen(screenId)
        val cell = IntArray(2)
        // A full screen ends the run before anything is written.
        if (!layout.findCellForSpan(cell, 1, 1)) return
        val container = LauncherSettings.Favorites.CONTAINER_DESKTOP.toLong()
        // The folder row is written before its contents, which use folder.id as their container.
        LauncherModel.addItemToDatabase(launcher, folder, container, screenId, cell[0], cell[1])
        // The index is stored as the x coordinate, so the third shortcut is written at (2, 0)
        // inside the folder.
        folder.contents.forEachIndexed { index, item ->
            LauncherModel.addItemToDatabase(launcher, item, folder.id, 0, index, 0)
        }
        workspace.addInScreen(launcher.createFolderIcon(folder), container, screenId, cell[0], cell[1], 1, 1, false)
    }
}
