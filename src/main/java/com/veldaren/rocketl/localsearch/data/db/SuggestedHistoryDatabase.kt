/*
 * Defines the Room database holding the HistorySuggestionItem table and hands out one shared
 * instance per process, backed by the file SuggestedHistory.db and built lazily on the first
 * getInstance call.
 */
package com.veldaren.rocketl.localsearch.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.veldaren.rocketl.localsearch.data.dao.SuggestedHistoryDao
import com.veldaren.rocketl.localsearch.model.HistorySuggestionItem

@Database(entities = [HistorySuggestionItem::class], version = 2)
abstract class SuggestedHistoryDatabase : RoomDatabase() {

    /**
     * Returns the SuggestedHistoryDao for this database; Room generates the implementation.
     */
    abstract fun emojisDao(): SuggestedHistoryDao

    companion object {
        @Volatile
        private var INSTANCE: SuggestedHistoryDatabase? = null

        fun getInstance(context: Context): SuggestedHistoryDatabase =
            INSTANCE
                ?: synchronized(this) {
                    // Checked again inside the lock so two threads that both saw null on the first
                    // check do not each build a database.
                    INSTANCE
                        ?: buildDatabase(context).also { INSTANCE = it }
                }

        /**
         * Uses applicationContext so the singleton holds no Activity;
         * fallbackToDestructiveMigration drops and recreates the tables when the version changes
         * without a migration, which discards stored history.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context.applicationContext,
                SuggestedHistoryDatabase::class.java, "SuggestedHistory.db"
            )
                .fallbackToDestructiveMigration()
                .build()
    }
}
