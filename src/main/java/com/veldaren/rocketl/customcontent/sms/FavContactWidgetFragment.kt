/*
 * Reads phone contacts through the ContactsContract content provider for the favorite-contact
 * widget. getContactByUri turns a picked contact Uri into a FavoriteContact built from that
 * contact's phone rows. getPhotoUri returns a photo Uri only when a photo row exists, which lets
 * the adapter choose between a Glide load and a placeholder avatar.
 */
package com.veldaren.rocketl.customcontent.sms

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract

import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact

import timber.log.Timber

var customContactFlag = false


/**
 * Returns null for a null Uri, an empty result or a contact without a phone. When a contact has
 * several numbers, each phone row overwrites favContact, so the last number read wins.
 */
fun getContactByUri(uri: Uri?, context: Context): FavoriteContact? {
    var favContact: FavoriteContact? = null
    if (uri != null) {
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
            val hasPhone: String? =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
            val id: String? =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            // The provider stores HAS_PHONE_NUMBER as the string "1" when the contact has at least
            // one number.
            if (hasPhone == "1") {
                // Selects this contact's rows from the phone table by matching CONTACT_ID to the
                // id read above.
                val phones: Cursor = context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID.toString() + " = " + id,
                    null,
                    null
                )!!

                while (phones.moveToNext()) {
                    val phoneNumber: String? =
                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    val contactName: String? =
                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    favContact =
                        FavoriteContact(
                            id!!.toLong(),
                            contactName,
                            phoneNumber,
                            null,
                            null,
                            null,
                            true
                        )
                    Timber.i("getContactByUri favContact : $favContact ")

                }
                phones.close()
            } else {
                Timber.i("contact does not have a phone number")
            }
        }
        cursor?.close()
    }
    return favContact
}

/**
 * Builds the photo directory Uri under Contacts.CONTENT_URI, e.g. the contacts Uri with 42 then
 * photo appended for contactId 42. It does so only after confirming the Data table has a photo
 * row, and returns null on a missing row, a null cursor or any query exception.
 */
fun getPhotoUri(context: Context, contactId: Long): Uri? {
    try {
        val cur: Cursor = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI, null,
            ContactsContract.Data.CONTACT_ID + "=" + contactId.toString() + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
            null, null
        ) ?: return null
        // use closes the cursor even when the early return is taken.
        cur.use {
            if (!it.moveToFirst()) {
                return null
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    val person =
        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
    return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
}
