/*
 * Resolves an address to a FavoriteContact and keeps the local table in step with the phone's
 * contacts. While READ_CONTACTS is granted, each getContact queries PhoneLookup and then either
 * stores the result or deletes the stored row for that address, so the table mirrors the latest
 * lookup. searchContacts reads only the local table, so it finds just addresses that getContact
 * has stored. The companion holds one repository per Application.
 */
package com.veldaren.rocketl.customcontent.sms.favoritecontact

import android.Manifest
import android.app.Application
import android.net.Uri
import android.provider.ContactsContract
import com.veldaren.rocketl.customcontent.sms.getPhotoUri
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * Finds the contact for an address. With READ_CONTACTS the phone's contacts answer and the result
 * is kept in FavoriteContactDb; without it the contacts kept earlier answer.
 */
class FavoriteContactRepository private constructor(private val application: Application) {

    /**
     * Opened once per repository instance through the shared database.
     */
    private val dao = FavoriteContactDb.getInstance(application).favoriteContactDao()

    fun getContact(address: String): FavoriteContact? {
        if (!EasyPermissions.hasPermissions(application, Manifest.permission.READ_CONTACTS)) {
            return dao.getContact(address)
        }
        val contact = lookUpPhoneContact(address)
        if (contact != null) {
            // Stores the contact found, replacing any earlier row for the same address.
            dao.insert(contact)
        } else {
            // Removing the row when the lookup finds nothing stops a later call without permission
            // from returning a stale contact.
            dao.delete(address)
        }
        return contact
    }

    /**
     * query is a LIKE pattern, e.g. "%ann%".
     */
    fun searchContacts(query: String, limit: Int): List<FavoriteContact> {
        return dao.searchContacts(query, limit)
    }

    private fun lookUpPhoneContact(address: String): FavoriteContact? {
        // The address is URL-encoded into the filter path so characters such as '#' or spaces
        // reach the lookup intact.
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address))
        try {
            application.contentResolver.query(
                uri,
                arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME))
                    val photoUri = getPhotoUri(application, contactId)?.toString()
                    // Contacts built here always have null timesContacted and lastContacted and
                    // readState true.
                    return FavoriteContact(contactId, name, address, photoUri, null, null, true)
                }
            }
        } catch (e: Exception) {
            // A failing query or cursor read is logged and treated as no contact, which makes
            // getContact delete the stored row.
            Timber.e(e)
        }
        return null
    }

    companion object {
        private var instance: FavoriteContactRepository? = null

        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): FavoriteContactRepository {
            val repository = instance
            // Reused only for the identical Application object; another one gets a fresh
            // repository.
            if (repository != null && repository.application === application) {
                return repository
            }
            return FavoriteContactRepository(application).also { instance = it }
        }
    }
}
