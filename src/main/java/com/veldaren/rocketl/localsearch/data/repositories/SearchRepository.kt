/*
 * Collects search suggestions from five sources (ad keywords, Google suggestions, the Room history
 * table, favorite contacts and the SMS provider) and publishes each source's results through its
 * own LiveData. Each get* method takes a query, loads one source and calls postValue, so UI code
 * observes the read-only properties instead of using return values. getKeywords answers through a
 * listener registered on SuggestedSearchManager; the other methods query on the calling thread and
 * post at once. The class is a process-wide singleton built on the shared database, contact
 * repository and manager instances, and message search joins each matching SMS with its
 * conversation row and resolved recipients.
 */
package com.veldaren.rocketl.localsearch.data.repositories

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Telephony
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.ads.BuzzWordAd
import com.veldaren.rocketl.ads.suggestedsearch.SuggestedSearchManager
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContactRepository
import com.veldaren.rocketl.customcontent.sms.model.ChatRecipient
import com.veldaren.rocketl.localsearch.data.dao.SuggestedHistoryDao
import com.veldaren.rocketl.localsearch.data.db.SuggestedHistoryDatabase
import com.veldaren.rocketl.localsearch.managers.GoogleSuggestionsManager
import com.veldaren.rocketl.localsearch.model.HistorySuggestionItem
import com.veldaren.rocketl.localsearch.model.SmsSearchItem
import com.veldaren.rocketl.localsearch.model.SuggestionItem
import timber.log.Timber

class SearchRepository(private val application: Application) {
    private var database: SuggestedHistoryDatabase
    private val suggestedHistoryDao: SuggestedHistoryDao
    private var contactRepository: FavoriteContactRepository
    private val ssm: SuggestedSearchManager
    /**
     * Only this class writes to these mutable backing streams; outside code sees them through the
     * LiveData getters below.
     */
    private val _adpSuggestions = MutableLiveData<List<BuzzWordAd>>()
    private val _googleSuggestions = MutableLiveData<List<SuggestionItem>>()
    private val _historySuggestions = MutableLiveData<List<HistorySuggestionItem>>()
    private val _messagesSuggestions = MutableLiveData<List<SmsSearchItem>>()
    private val _contactSuggestions = MutableLiveData<List<FavoriteContact>>()
    val adpSuggestions: LiveData<List<BuzzWordAd>>
        get() {
            return _adpSuggestions
        }
    val googleSuggestions: LiveData<List<SuggestionItem>>
        get() {
            return _googleSuggestions
        }

    val historySuggestions: LiveData<List<HistorySuggestionItem>>
        get() {
            return _historySuggestions
        }

    val messagesSuggestions: LiveData<List<SmsSearchItem>>
        get() {
            return _messagesSuggestions
        }

    val contactSuggestions: LiveData<List<FavoriteContact>>
        get() {
            return _contactSuggestions
        }


    /**
     * Every collaborator is fetched through its own getInstance, so all SearchRepository users
     * share them; the contact repository is created from LauncherApp.application, not from the
     * constructor argument.
     */
    init {
        database = SuggestedHistoryDatabase.getInstance(application)
        suggestedHistoryDao = database.emojisDao()
        contactRepository = FavoriteContactRepository.getInstance(LauncherApp.application)
        ssm = SuggestedSearchManager.getInstance(application.applicationContext)
    }

    companion object {
        /**
         * Because this is false, none of the per-item Timber logging loops in the get* methods
         * run.
         */
        val isDebug = false
        @Volatile
        private var instance: SearchRepository? = null

        /**
         * Double-checked locking, as in SuggestedHistoryDatabase; once the instance exists, any
         * application passed on later calls is ignored.
         */
        fun getInstance(application: Application): SearchRepository {
            return instance
                ?: synchronized(this) { instance ?: SearchRepository(application).also { instance = it } }
        }
    }


    /**
     * Results arrive through adpSuggestions, not through a return value.
     */
    fun getKeywords(query: String) {
        val listener = object : SuggestedSearchManager.OnSuggestedKeywordsListener {
            override fun onLoaded(buzzWordAds: List<BuzzWordAd>) {
                Timber.d("onCompleted")
                if (isDebug) {
                    for (buzzWord in buzzWordAds) {
                        Timber.d("getKeywords(): ${buzzWord.keyword}")
                    }
                }

                _adpSuggestions.postValue(buzzWordAds)
                // The listener unregisters itself after its first result, so listeners from
                // earlier queries do not pile up on the manager.
                ssm.unregister(this)
            }
        }

        // The listener is registered before the request, so a result delivered during
        // getSuggestions still reaches it.
        ssm.register(listener)
        ssm.getSuggestions(query)
    }

    /**
     * Builds a new GoogleSuggestionsManager for each call and blocks until fetchSuggestions
     * returns, then posts the list.
     */
    fun getGoogleSuggestions(query: String) {
        //Google
        val googleSearchSuggestionsList = GoogleSuggestionsManager().fetchSuggestions(query)
        if (isDebug) {
            for (googleSearchSuggestion in googleSearchSuggestionsList) {
                Timber.d("getGoogleSuggestions(): ${googleSearchSuggestion.text}")
            }
        }

        // postValue may be called from any thread; if several posts land before the main thread
        // runs, observers see only the last list.
        _googleSuggestions.postValue(googleSearchSuggestionsList)
    }

    /**
     * Substring match: keyword "cat" becomes "%cat%", which matches "concatenate", and any % or _
     * in the keyword also acts as a wildcard. The DAO caps results at two, newest first. Room
     * rejects queries on the main thread unless main-thread queries are allowed, and the builder
     * does not allow them, so call this from a background thread.
     */
    fun getHistory(keyword: String) {
        //History
        val historySuggestionList = suggestedHistoryDao.getHistoryListByKeyword("%$keyword%")
        if (isDebug) {
            for (historySugestion in historySuggestionList) {
                Timber.d("getHistorySuggestions(): ${historySugestion.historyKeyword}")
            }
        }

        _historySuggestions.postValue(historySuggestionList)

    }

    /**
     * Uses the same "%query%" pattern as getHistory and passes it to searchContacts together with
     * the number 4.
     */
    fun getContacts(query: String) {
        //Contacts
        val contactSuggestionsList = contactRepository.searchContacts("%$query%", 4)
        if (isDebug) {
            for (contactSuggestion in contactSuggestionsList) {
                Timber.d("getContactsSuggestions(): ${contactSuggestion.contactName}")
            }
        }
        _contactSuggestions.postValue(contactSuggestionsList)
    }

    /**
     * When READ_SMS is not granted, searchThread returns an empty list, so observers still receive
     * a value.
     */
    fun getMessages(query: String) {
        //Messages
        val searchSMSResults = searchThread(query)
        if (isDebug) {
            for (messagesSuggestion in searchSMSResults) {
                Timber.d("getMessagesSuggestions(): ${messagesSuggestion.message}")
            }
        }


        _messagesSuggestions.postValue(searchSMSResults)
    }

    /**
     * For each matching SMS, looks up its conversation row, resolves every recipient id to an
     * address and, where possible, to a saved contact. It then pairs the message with that
     * conversation in one SmsSearchItem.
     */
    private fun searchThread(chatString: String): MutableList<SmsSearchItem> {
        val contentResolver = application.contentResolver

        // Checked before any provider query, because reading the SMS provider without READ_SMS
        // throws a SecurityException.
        if (!hasSmsPermission()) {
            return mutableListOf()
        }

        // Matches messages whose body contains chatString and whose type is not 1, the value the
        // folder mapping below labels inbox. The sort argument also carries "LIMIT 4", so rows are
        // ordered by body text and at most four are returned.
        val smsSearchItems = mutableListOf<SmsSearchItem>()
        // Getting all sms for body
        val cursorSmsPersonal =

            contentResolver.query(
                Uri.parse("content://sms"),
                null,
                "body LIKE ? AND type != 1",
                arrayOf("%$chatString%"),
                "body LIMIT 4"
            )

        // Any exception in the outer loop is printed and ends the scan, and the items collected so
        // far are still returned; finally closes the cursor on every path.
        try {
            // looping through all messages
            if (cursorSmsPersonal != null && cursorSmsPersonal.moveToFirst()) {
                do {
                    val smsMessageItem = com.veldaren.rocketl.customcontent.sms.model.SmsMessage()

                    var contact: FavoriteContact? = null
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                    // missing; the outer catch handles it and stops the loop.
                    smsMessageItem.id = cursorSmsPersonal.getString(cursorSmsPersonal.getColumnIndexOrThrow("_id"))
                    smsMessageItem.address = cursorSmsPersonal.getString(cursorSmsPersonal.getColumnIndexOrThrow("address"))
                    // A contact is looked up only for a non-null address; otherwise the name and
                    // photo stay unset.
                    smsMessageItem.address?.let {
                        contact = contactRepository.getContact(it)
                        smsMessageItem.contactName = contact?.contactName
                        smsMessageItem.contactPhotoUri = contact?.contactPhotoUri
                    }
                    smsMessageItem.threadId = cursorSmsPersonal.getString(cursorSmsPersonal.getColumnIndexOrThrow("thread_id"))
                    smsMessageItem.body = cursorSmsPersonal.getString(cursorSmsPersonal.getColumnIndexOrThrow("body"))
                    smsMessageItem.readState = cursorSmsPersonal.getString(cursorSmsPersonal.getColumnIndex("read"))
                    // The date is read as text and parsed; a null or non-numeric value throws and
                    // ends the scan through the outer catch.
                    smsMessageItem.time = cursorSmsPersonal.getString(cursorSmsPersonal.getColumnIndexOrThrow("date")).toLong()
                    val folderName = cursorSmsPersonal.getString(cursorSmsPersonal.getColumnIndexOrThrow("type"))
                    // Any type string that contains the digit 1 is labelled inbox and everything
                    // else is labelled sent; for example, "2" gives sent.
                    smsMessageItem.folderName = if (folderName.contains("1")) "inbox" else "sent"

                    // A second query for each message fetches the conversation row whose _id
                    // equals this message's thread_id.
                    val cursor =
                        contentResolver.query(
                            Telephony.Threads.CONTENT_URI.buildUpon()
                                .appendQueryParameter("simple", "true")
                                .build(),
                            null,
                            "_id = ?",
                            arrayOf(smsMessageItem.threadId),
                            "date DESC"
                        )

                    // A failure while building one thread is printed and only that message is
                    // skipped, because the add happens last in the try; the outer loop then moves
                    // on.
                    try {
                        // thread of this message
                        if (cursor != null && cursor.moveToFirst()) {

                            val smsThreadId =
                                cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                            val smsThreadRecipientIds =
                                cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"))
                            val smsThreadMsg =
                                cursor.getString(cursor.getColumnIndexOrThrow("snippet"))
                            val smsThreadReadState =
                                cursor.getInt(cursor.getColumnIndex("read")) == 1
                            val smsThreadTime =
                                cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                    .toLong()
                            val smsThreadFolderName =
                                cursor.getString(cursor.getColumnIndexOrThrow("type"))

                            val smsThreadItem = com.veldaren.rocketl.customcontent.sms.model.SMSThread()

                            smsThreadItem.id = smsThreadId

                            val chatRecipientList = mutableListOf<ChatRecipient>()
                            // recipient_ids is a space-separated list of ids: "3 7 " splits into
                            // "3", "7", "", and dropLastWhile removes the trailing empty string.
                            val recipientsIdList =
                                smsThreadRecipientIds.split(" ".toRegex())
                                    .dropLastWhile { it.isEmpty() }
                                    .toList()

                            var contact: FavoriteContact? = null

                            // Ids that resolve to no address are skipped. A resolved address
                            // becomes a RecipientContact when it matches a saved contact and an
                            // SmsRecipient otherwise.
                            for (recipientId in recipientsIdList) {
                                val recipientsAddress = getRecipientAddress(recipientId)
                                if (recipientsAddress == null) {
                                    continue
                                } else {
                                    Timber.d("recipientsAddress: $recipientsAddress")
                                    contact = contactRepository.getContact(recipientsAddress)
                                    // have contact for this address
                                    if (contact != null) {
                                        chatRecipientList.add(ChatRecipient.RecipientContact(contact))
                                    } else {
                                        chatRecipientList.add(ChatRecipient.SmsRecipient(recipientsAddress))
                                    }
                                }

                            }

                            smsThreadItem.chatRecipients = chatRecipientList
                            // Only single-recipient conversations get an address, name and photo;
                            // group threads leave these fields unset and rely on chatRecipients.
                            if (chatRecipientList.size == 1) {
                                val chatRecipient = chatRecipientList[0]
                                val address = when (chatRecipient) {
                                    is ChatRecipient.SmsRecipient -> chatRecipient.address
                                    is ChatRecipient.RecipientContact -> chatRecipient.contact.contactAddress
                                }

                                smsThreadItem.address = address
                                // Check if address is a contact
                                contact = address?.let { contactRepository.getContact(it) }

                                smsThreadItem.contactName = contact?.contactName
                                smsThreadItem.contactPhotoUri = contact?.contactPhotoUri
                            }


                            smsThreadItem.msg = smsThreadMsg
                            smsThreadItem.readState = smsThreadReadState
                            smsThreadItem.time = smsThreadTime
                            smsThreadItem.folderName = smsThreadFolderName

                            // Added only after every field is set, so a partly built thread is
                            // never listed.
                            smsSearchItems.add(SmsSearchItem(smsMessageItem, smsThreadItem))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // This per-message cursor is closed even when building the thread fails.
                        cursor?.close()
                    }

                } while (cursorSmsPersonal.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursorSmsPersonal?.close()
        }

        return smsSearchItems
    }

    /**
     * Resolves a recipient id to its address through the canonical-addresses table. Returns null
     * when the cursor is null or has no rows.
     */
    private fun getRecipientAddress(recipientId: String): String? {
        val RECIPIENT_ID_CONTENT_URI = Uri.parse("content://mms-sms/canonical-addresses")
        val RECIPIENT_ID_PROJECTION = arrayOf("address")
        val cursor = application.contentResolver
            .query(
                RECIPIENT_ID_CONTENT_URI,
                RECIPIENT_ID_PROJECTION,
                "_id = ?",
                arrayOf(recipientId),
                "_id ASC LIMIT 1"
            )
        var address: String? = null
        if (cursor != null) {
            if (cursor.count != 0) {


                // A new cursor starts before the first row, so moveToNext moves it onto the single
                // row that LIMIT 1 allows.
                cursor.moveToNext()

                address = cursor.getString(cursor.getColumnIndex("address"))


            }
            cursor.close()
        }
        return address
    }

    /**
     * Checks the permission against LauncherApp.application, not against the constructor's
     * application.
     */
    private fun hasSmsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            LauncherApp.application,
            Manifest.permission.READ_SMS
        ) == PackageManager.PERMISSION_GRANTED
    }

}
