/*
 * Adds an EmojiActivity icon at a fixed cell, gated by a stored preference key, and can later
 * redraw that icon's compound drawables. doMigration checks MigrationHelper.shouldMigrate with the
 * key "pref_productivity_suite_migration_applied", places the icon through
 * MigrationHelper.addIconToSpecifiedSpace, then calls updatePrefVersion with the same key.
 * addEmojiIconBadge finds the icon by its target component and acts only on a BubbleTextView.
 */
package com.veldaren.rocketl.migrations

import android.content.Context
import android.view.View

import com.veldaren.rocketl.BubbleTextView
import com.veldaren.rocketl.ItemInfo
import com.veldaren.rocketl.Launcher
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.Workspace
import com.veldaren.rocketl.emojistore.ui.EmojiActivity

import timber.log.Timber

object EmojiMigration {
    fun doMigration(context: Context, launcher: Launcher): Boolean {

        if (!MigrationHelper.shouldMigrate("pref_productivity_suite_migration_applied")) {
            Timber.d("Latest Migration for ${ProductivitySuiteMigration.javaClass.simpleName} already applied!")
            return false
        }

        val launcherAppState = LauncherAppState.getInstance()
        var cellLayout = MigrationHelper.screenCellLayout(launcher.workspace)

        val maxColumns = cellLayout.countX
        val maxRows = cellLayout.countY

        // The column and row arguments are computed from the grid size; for countX 5 and countY 5
        // they are 4 and 3.
        MigrationHelper.addIconToSpecifiedSpace(launcher.workspace, launcher, launcherAppState, EmojiActivity::class.java, maxColumns - 1, maxRows - 2)

        MigrationHelper.updatePrefVersion("pref_productivity_suite_migration_applied")

        return true

    }

    /**
     * Matches by a component short name ending with EmojiActivity's simple name, then calls
     * applyCompoundDrawables(true). There is no effect if nothing matches, the tag is not an
     * ItemInfo, or the view is not a BubbleTextView.
     */
    fun addEmojiIconBadge(workspace: Workspace) {
        Timber.d("addEmojiIconBadge")
        val launcherView = workspace.getFirstMatch { info: ItemInfo?, view: View? ->
            if (info != null && null != info.intent) {
                val targetComponent = info.targetComponent ?: return@getFirstMatch false
                val componentName = targetComponent.flattenToShortString()
                Timber.d("Component: %s -> Classname: %s", componentName, EmojiActivity::class.java.simpleName)
                return@getFirstMatch componentName.endsWith(EmojiActivity::class.java.simpleName)
            }
            return@getFirstMatch false
        }
        launcherView?.let {
            if (it.tag !is ItemInfo) return
            if (launcherView is BubbleTextView) {
                Timber.d("launcherView is BubbleTextView")
                launcherView.applyCompoundDrawables(true)
            }
        }
    }
}
