/*
 * Source of the contacts that ContactsActivity groups by initial.
 */
package com.veldaren.rocketl.customcontent.sms

import com.veldaren.rocketl.customcontent.sms.model.SMSContact

interface ContactData {
    fun getContentProviderContacts(): List<SMSContact>
}
