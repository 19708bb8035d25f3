/*
 * Declares an empty singleton, which EmojiMigration names in a log message.
 */
package com.veldaren.rocketl.migrations

object ProductivitySuiteMigration
