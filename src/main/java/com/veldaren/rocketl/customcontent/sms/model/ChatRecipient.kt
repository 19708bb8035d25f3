package com.veldaren.rocketl.customcontent.sms.model

import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact

/**
 * One member of a thread: a bare address, or a contact found for it. toString is the text the
 * inbox shows for the member.
 */
sealed class ChatRecipient {

    data class SmsRecipient(val address: String) : ChatRecipient() {
        override fun toString(): String = address
    }

    data class RecipientContact(val contact: FavoriteContact) : ChatRecipient() {
        override fun toString(): String = contact.contactName ?: contact.contactAddress ?: ""
    }
}
