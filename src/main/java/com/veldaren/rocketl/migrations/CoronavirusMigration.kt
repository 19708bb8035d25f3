package com.veldaren.rocketl.migrations

import android.content.Context
import com.veldaren.rocketl.Launcher
import com.zaldario.sms.R

/**
 * Puts a shortcut to the coronavirus information page on the first home screen, once.
 */
object CoronavirusMigration {
    fun doMigration(context: Context, launcher: Launcher): Boolean =
        MigrationHelper.addWebShortcutOnce(launcher, "pref_coronavirus_migration_applied",
            context.getString(R.string.coronavirus_shortcut_title), context.getString(R.string.coronavirus_info_url))
}
