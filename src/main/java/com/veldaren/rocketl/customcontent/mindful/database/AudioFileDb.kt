/*
 * Declares an abstract Room database base class with an empty companion object.
 */
package com.veldaren.rocketl.customcontent.mindful.database

import androidx.room.RoomDatabase

abstract class AudioFileDb: RoomDatabase() {
    companion object
}
