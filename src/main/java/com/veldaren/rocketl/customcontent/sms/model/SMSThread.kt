/*
 * Carries one conversation between components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order: the scalars, a recipient
 * count, each recipient tagged as address or contact, then the three flags. Because equals and
 * hashCode use only id, any two threads with a null id are equal.
 */
package com.veldaren.rocketl.customcontent.sms.model

import android.os.Parcel
import android.os.Parcelable
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact

/**
 * One conversation of the inbox. Two threads are equal when their ids are. lastMessage stays in
 * this process: it is not written to a Parcel.
 */
class SMSThread() : Parcelable {
    var id: String? = null
    var address: String? = null
    var contactName: String? = null
    var contactPhotoUri: String? = null
    var msg: String? = null
    /**
     * Written as 1 or 0 and read back as true only for 1.
     */
    var readState: Boolean = false
    var time: Long? = null
    var folderName: String? = null
    var chatRecipients: List<ChatRecipient>? = null
    var lastMessage: Message? = null
    var isSpamThread: Boolean = false
    var isPinned: Boolean = false
    var isSlept: Boolean = false

    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        address = parcel.readString()
        contactName = parcel.readString()
        contactPhotoUri = parcel.readString()
        msg = parcel.readString()
        readState = parcel.readInt() == 1
        // readValue and writeValue keep null, so an unset time survives the round trip.
        time = parcel.readValue(Long::class.java.classLoader) as Long?
        folderName = parcel.readString()
        val count = parcel.readInt()
        // A count of -1 marks a null list, so -1 leaves chatRecipients null while 0 gives an empty
        // list.
        if (count >= 0) {
            val recipients = ArrayList<ChatRecipient>(count)
            repeat(count) {
                // The tag picks the layout; any value other than RECIPIENT_CONTACT reads a single
                // address string.
                if (parcel.readInt() == RECIPIENT_CONTACT) {
                    // Arguments are read in constructor order, matching the writes of id, name,
                    // address, photo, timesContacted, lastContacted and readState; uid is never
                    // written, so the copy's uid is 0.
                    recipients.add(ChatRecipient.RecipientContact(FavoriteContact(
                        parcel.readValue(Long::class.java.classLoader) as Long?,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readValue(Int::class.java.classLoader) as Int?,
                        parcel.readValue(Long::class.java.classLoader) as Long?,
                        parcel.readInt() == 1
                    )))
                } else {
                    // A null address is read back as an empty string.
                    recipients.add(ChatRecipient.SmsRecipient(parcel.readString() ?: ""))
                }
            }
            chatRecipients = recipients
        }
        isSpamThread = parcel.readInt() == 1
        isPinned = parcel.readInt() == 1
        isSlept = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(address)
        parcel.writeString(contactName)
        parcel.writeString(contactPhotoUri)
        parcel.writeString(msg)
        parcel.writeInt(if (readState) 1 else 0)
        parcel.writeValue(time)
        parcel.writeString(folderName)
        val recipients = chatRecipients
        // -1 stands for a null list, as the constructor expects.
        parcel.writeInt(recipients?.size ?: -1)
        // The when covers both subclasses of the sealed ChatRecipient, so each recipient writes
        // its tag before its fields.
        recipients?.forEach { recipient ->
            when (recipient) {
                is ChatRecipient.SmsRecipient -> {
                    parcel.writeInt(RECIPIENT_ADDRESS)
                    parcel.writeString(recipient.address)
                }
                is ChatRecipient.RecipientContact -> {
                    val contact = recipient.contact
                    parcel.writeInt(RECIPIENT_CONTACT)
                    parcel.writeValue(contact.contactId)
                    parcel.writeString(contact.contactName)
                    parcel.writeString(contact.contactAddress)
                    parcel.writeString(contact.contactPhotoUri)
                    parcel.writeValue(contact.timesContacted)
                    parcel.writeValue(contact.lastContacted)
                    parcel.writeInt(if (contact.readState) 1 else 0)
                }
            }
        }
        // Written last, matching the order the constructor reads them.
        parcel.writeInt(if (isSpamThread) 1 else 0)
        parcel.writeInt(if (isPinned) 1 else 0)
        parcel.writeInt(if (isSlept) 1 else 0)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is SMSThread && other.id == id

    override fun hashCode(): Int = id?.hashCode() ?: 0

    companion object {
        private const val RECIPIENT_ADDRESS = 0
        private const val RECIPIENT_CONTACT = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<SMSThread> {
            override fun createFromParcel(parcel: Parcel): SMSThread = SMSThread(parcel)
            override fun newArray(size: Int): Array<SMSThread?> = arrayOfNulls(size)
        }
    }
}
