package com.veldaren.rocketl.migrations

import android.content.Context
import com.veldaren.rocketl.Launcher
import com.zaldario.sms.R

/**
 * Puts a shortcut to the help tutorial page on the first home screen, once.
 */
object HelpTutorialMigration {
    fun doMigration(context: Context, launcher: Launcher): Boolean =
        MigrationHelper.addWebShortcutOnce(launcher, "pref_help_tutorial_migration_applied",
            context.getString(R.string.help_tutorial_shortcut_title), context.getString(R.string.help_tutorial_url))
}
