/*
 * Turns device contacts into SMSContact records by querying the Android contacts provider.
 * getContact resolves one phone address to at most one contact through the phone-lookup filter,
 * while getContentProviderContacts lists every phone row, but only when READ_CONTACTS is granted.
 * Both paths build the photo address from the lookup key with getPhotoUri. getContact returns null
 * rather than throwing when the lookup fails or finds nothing. Creating an instance also calls
 * FavoriteContactRepository.getInstance with the application.
 */
package com.veldaren.rocketl.customcontent.sms

import android.Manifest
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.customcontent.sms.favoritecontact.ContactUtils
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContactRepository
import com.veldaren.rocketl.customcontent.sms.model.SMSContact
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

class ContactDataImpl(
    private val context: Context
) : ContactData {

    /**
     * The returned repository is not kept; the call runs only for its effects.
     */
    init {
        FavoriteContactRepository.getInstance(LauncherApp.application)
    }

    /**
     * Returns null when the provider gives no cursor, no row matches, or any step throws;
     * otherwise the id is the CONTACT_ID of the first matching row.
     */
    fun getContact(address: String): SMSContact? {
        var smsContact: SMSContact? = null
        try {
            val contentResolver = context.contentResolver
            // The address is URI-encoded and appended to the filter URI, so "555 0100" becomes the
            // path segment "555%200100" and the provider does the number matching.
            val phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address))
            var contactId: Long? = null
            var contactName: String? = null
            var contactLookupKey: String? = null
            try {
                // The sort string ends in LIMIT 1, which asks for at most one row ordered by
                // DATA_ID; a null cursor makes the whole method return null at once.
                val cursor = contentResolver.query(
                    phoneUri,
                    arrayOf(
                        ContactsContract.PhoneLookup.CONTACT_ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.LOOKUP_KEY,
                        ContactsContract.PhoneLookup._ID
                    ),
                    null,
                    null,
                    ContactsContract.PhoneLookup.DATA_ID + " ASC LIMIT 1"
                ) ?: return null
                if (cursor.moveToFirst()) {
                    contactId =
                        cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID))
                    contactName =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                    contactLookupKey =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY))
                }
                if (!cursor.isClosed) {
                    cursor.close()
                }
            } catch (e: Exception) {
                // An error in the query or the column reads is only logged at verbose level;
                // contactId stays null, and the check below then returns null.
                Timber.v(e)
            }
            // contactId is set only when moveToFirst found a row, so null here means there was no
            // match.
            if (contactId == null) {
                return null
            }
            val contactUri = getPhotoUri(contactLookupKey)
            val photoUri = contactUri?.toString()
            smsContact = SMSContact(contactId, contactName, address, contactLookupKey, photoUri)
        } catch (e: Exception) {
            Timber.e(e)
        }
        return smsContact
    }

    /**
     * Without READ_CONTACTS, this returns an empty list without querying.
     */
    override fun getContentProviderContacts(): List<SMSContact> {
        val smsContacts = mutableListOf<SMSContact>()
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            Timber.d("getContentProviderContacts")
            // Each row is one phone number, not one contact, and rows are sorted by display name;
            // a person with two numbers yields two entries.
            val cursor = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
            )
            if (cursor != null) {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        val contactNumber = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        )
                        // This is the Phone row's own _ID, not the CONTACT_ID that getContact
                        // stores, so ids from the two methods refer to different tables.
                        val contactId =
                            cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))

                        if (contactNumber != null) {
                            val contactName =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                            val lookUpKey =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))
                            val contactUri = getPhotoUri(lookUpKey)
                            val photoUri = contactUri?.toString()
                            val smsContact = SMSContact(
                                contactId,
                                contactName,
                                ContactUtils.formatPhoneNumber(contactNumber),
                                lookUpKey,
                                photoUri
                            )
                            // Rows with a missing name, or a name containing "#", are dropped even
                            // though their SMSContact was already built; rows with a null number
                            // were skipped above.
                            if (contactName != null && !contactName.contains("#")) {
                                smsContacts.add(smsContact)
                            }
                        }
                    }
                }
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        }
        return smsContacts
    }

    private fun getPhotoUri(contactLookupKey: String?): Uri? {
        return Uri.withAppendedPath(
            Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                contactLookupKey
            ), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
        )
    }
}
