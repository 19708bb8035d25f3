/*
 * Builds the Room database that holds FavoriteContact rows and exposes its dao; the companion
 * keeps one built instance and hands it back while the same application context asks.
 */
package com.veldaren.rocketl.customcontent.sms.favoritecontact

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [FavoriteContact::class], version = 1, exportSchema = false)
abstract class FavoriteContactDb : RoomDatabase() {

    abstract fun favoriteContactDao(): FavoriteContactDao

    companion object {
        /**
         * instance and instanceContext are only read and written inside the synchronized
         * getInstance, so two threads can't build two databases at once.
         */
        private var instance: FavoriteContactDb? = null
        private var instanceContext: Context? = null

        /**
         * One database per application.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FavoriteContactDb {
            // The application context is what Room receives and what is compared, so calls from
            // any Activity of one app get the same instance.
            val appContext = context.applicationContext
            val db = instance
            // Identity comparison: a different application context builds a new database and
            // replaces the stored one.
            if (db != null && instanceContext === appContext) {
                return db
            }
            return Room.databaseBuilder(appContext, FavoriteContactDb::class.java, "favorite_contacts.db")
                // Thread rows and contact taps resolve contacts on whichever thread they run.
                .allowMainThreadQueries()
                .build()
                .also {
                    instance = it
                    instanceContext = appContext
                }
        }
    }
}
