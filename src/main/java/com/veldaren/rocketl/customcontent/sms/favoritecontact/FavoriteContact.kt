package com.veldaren.rocketl.customcontent.sms.favoritecontact

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A contact the user messages with, stored under the address it was found for.
 */
@Entity(tableName = "favorite_contact", indices = [Index(value = ["contactAddress"], unique = true)])
data class FavoriteContact(
    val contactId: Long?,
    val contactName: String?,
    val contactAddress: String?,
    val contactPhotoUri: String?,
    val timesContacted: Int?,
    val lastContacted: Long?,
    val readState: Boolean
) {
    @PrimaryKey(autoGenerate = true)
    var uid: Long = 0
}
