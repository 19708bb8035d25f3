package com.veldaren.rocketl.migrations

import android.content.Context
import com.veldaren.rocketl.Launcher
import com.veldaren.rocketl.Workspace
import com.veldaren.rocketl.lockscreen.LockScreenSetActivity

/**
 * Puts the app lock icon (the unlock setup screen) on the first home screen, once, and badges it.
 */
object AppLockMigration {
    fun doMigration(context: Context, launcher: Launcher): Boolean =
        MigrationHelper.addIconOnce(launcher, "pref_app_lock_migration_applied", LockScreenSetActivity::class.java)

    fun notifyIcon(workspace: Workspace) = MigrationHelper.badgeIcon(workspace, LockScreenSetActivity::class.java)
}
