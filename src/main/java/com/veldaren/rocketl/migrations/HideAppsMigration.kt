package com.veldaren.rocketl.migrations

import android.content.Context
import com.veldaren.rocketl.Launcher
import com.veldaren.rocketl.Workspace
import com.veldaren.rocketl.profiles.MyProfilesActivity

/**
 * Puts the hide apps icon (the launcher profiles, which choose the apps shown) on the first home
 * screen, once, and badges it.
 */
object HideAppsMigration {
    fun doMigration(context: Context, launcher: Launcher): Boolean =
        MigrationHelper.addIconOnce(launcher, "pref_hide_apps_migration_applied", MyProfilesActivity::class.java)

    fun notifyIcon(workspace: Workspace) = MigrationHelper.badgeIcon(workspace, MyProfilesActivity::class.java)
}
