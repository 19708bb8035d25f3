/*
 * Reads SMS and MMS conversation threads from the Android telephony provider and turns each thread
 * row into an SMSThread with resolved recipients, contact name and photo, snippet, read flag, date
 * and folder type, serving the inbox list to Paging through PositionalDataSource. The same
 * row-to-thread steps repeat in several loaders: the paged inbox (which also sets pinned, slept
 * and spam flags), lookups by one or more addresses, and short lists limited to favourite or named
 * contacts. The shared searchQuery field filters every list loader by word-prefix matching on
 * name, address or group members, and the paged inbox also appends hits from the provider's
 * message search. A caller sets the query and clears searchQueryLookedUp before a paging load,
 * because getThreads hands out rows only once per reset. Read-state updates run on an RxJava io
 * thread, and at most one such job is kept in disposable.
 */
package com.veldaren.rocketl.customcontent.sms.inbox

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.database.sqlite.SqliteWrapper
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.BaseColumns
import android.provider.Telephony.Mms
import android.provider.Telephony.Sms
import android.provider.Telephony.Threads
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.paging.PositionalDataSource
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.customcontent.sms.ContactDataImpl
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContactDb
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContactRepository
import com.veldaren.rocketl.customcontent.sms.model.ChatRecipient
import com.veldaren.rocketl.customcontent.sms.model.Message
import com.veldaren.rocketl.customcontent.sms.model.MmsMessage
import com.veldaren.rocketl.customcontent.sms.model.SMSContact
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.customcontent.sms.model.SmsMessage
import com.veldaren.rocketl.customcontent.sms.smsutils.MessagesProviderUtils
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.Utils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Locale
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * Positional Paging source over the inbox threads. Besides feeding Paging, it exposes helpers that
 * resolve a single thread by address, build short contact-thread lists for other screens, and mark
 * a thread read. Most public loaders return an empty list or null when the permissions in
 * SMSChatActivity.SMS_CHAT_PERMS are not all granted, so callers see "no data" rather than an
 * exception.
 */
class SMSInboxDataImpl(private val context: Context) : PositionalDataSource<SMSThread>() {
    /**
     * Default shared preferences; getThreadsLocal reads the pinned and slept thread-id lists from
     * it for every row it builds.
     */
    private val prefs: SharedPreferences
    /**
     * Favourite-contact store, looked up by phone number; a hit turns a recipient into a
     * RecipientContact and supplies the thread's display name and photo.
     */
    private var contactRepository: FavoriteContactRepository
    /**
     * Device-contact lookup, used by getThreadsLocal to decide whether a single plain-number
     * recipient needs a spam check, and by getContactThreads for names and photos.
     */
    private val contactData: ContactDataImpl
    /**
     * Current filter text. An empty string means no filtering; every list loader reads it at call
     * time, so changing it affects only later loads.
     */
    private var searchQuery: String
    /**
     * Handle to the latest read-state update job, kept so a new call to updateReadState can cancel
     * one that is still running.
     */
    private var disposable: Disposable? = null
    /**
     * Converts SMS and MMS cursor rows into message objects for getLastMessage's two fetch
     * helpers.
     */
    private val messageProviderUtils: MessagesProviderUtils
    /**
     * Gate for getThreads: false lets the next call read the provider, true makes calls return an
     * empty list until setSearchQueryLookedUp(false) reopens it.
     */
    private var searchQueryLookedUp = false

    init {
        FavoriteContactDb.getInstance(context)
        contactRepository = FavoriteContactRepository.getInstance(LauncherApp.application)
        searchQuery = ""
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        contactData = ContactDataImpl(context)
        messageProviderUtils = MessagesProviderUtils(context)
    }

    fun getContactRepository(): FavoriteContactRepository {
        return contactRepository
    }

    fun getSearchQuery(): String {
        return searchQuery
    }

    fun setSearchQuery(searchQuery: String) {
        this.searchQuery = searchQuery
    }

    /**
     * Callers set this back to false when they want the next paging load to read the provider
     * again, for instance after changing searchQuery.
     */
    fun setSearchQueryLookedUp(searchQueryLookedUp: Boolean) {
        this.searchQueryLookedUp = searchQueryLookedUp
    }

    /**
     * Entry point for both paging callbacks. When the gate is open it reads the inbox from
     * position, reports the count for analytics and closes the gate, so only one call per reset
     * returns rows. Because getThreadsLocal returns every row from position onward, that single
     * result holds the whole filtered inbox, and later range loads receive empty lists.
     */
    fun getThreads(position: Int, perPageCount: Int): List<SMSThread> {
        if (!searchQueryLookedUp) {
            val smsThreads = getThreadsLocal(position, perPageCount)
            // The count is sent at most once, controlled by the settings flag inside
            // trackThreadCount.
            trackThreadCount(smsThreads.size)
            // Closing the gate here means the following loadRange calls fall into the else branch.
            searchQueryLookedUp = true
            return smsThreads
        } else {
            // If the tracking flag has not yet been set when the gate is closed, zero is what gets
            // recorded.
            trackThreadCount(0)
            return ArrayList()
        }
    }

    /**
     * Always asks for position 0 and a page of 25 regardless of params, reports position 0 without
     * a total count, and measures the elapsed milliseconds of the load. Any exception is printed
     * and swallowed.
     */
    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<SMSThread>) {
        try {
            val startTime = System.currentTimeMillis()
            // onResult runs inside the timed span, so the measured time includes whatever the
            // callback does synchronously.
            callback.onResult(getThreads(0, 25), 0)
            val endTime = System.currentTimeMillis()
            val diffTime = endTime - startTime
            Timber.i("endTime-startTime $diffTime")
            // The duration is sent as a string; the event is fired on every initial load, not
            // once.
            Utils.trackEvent("threads_inbox_initial_data_load_time", diffTime.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the requested start position; with the gate closed after the initial load, the result
     * is an empty list.
     */
    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<SMSThread>) {
        callback.onResult(getThreads(params.startPosition, params.loadSize))
    }

    /**
     * Finds the conversation for one address, asking the provider to create it if none exists, and
     * returns a fully built SMSThread or null. Null comes back for a null address, missing
     * permissions, a failed thread-id lookup, an empty query result, or any exception while
     * reading the row.
     */
    fun getThreadByAddress(address: String?): SMSThread? {
        if (address == null) {
            return null
        }
        if (!hasPermissions())
            return null
        // getOrCreateThreadId takes a set of recipients; a one-element set selects the one-to-one
        // thread for this address.
        val addressSet = LinkedHashSet<String>()
        addressSet.add(address)
        var threadIdLong: Long? = null
        try {
            // May throw IllegalArgumentException when the provider returns no row; that leaves
            // threadIdLong null and the method returns null.
            threadIdLong = getOrCreateThreadId(context, addressSet)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (threadIdLong == null) return null

        val threadId = threadIdLong.toString()
        val queryURI = Threads.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true")
            .build()
        val projection: Array<String>? = null
        // Selects the thread row by its numeric id; the id comes from a Long, so it is always a
        // plain number.
        val where = "_id == $threadId"
        val sortOrder: String? = "date DESC"
        val cursor: Cursor? =
            context.contentResolver.query(queryURI, projection, where, null, sortOrder)
        var smsThread: SMSThread? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    val columnIndex = cursor.getColumnIndexOrThrow(Threads.RECIPIENT_IDS)

                    val recipientIds: String = cursor.getString(columnIndex)
                    val columnIndexSnippet = cursor.getColumnIndexOrThrow(Threads.SNIPPET)
                    var snippet: String? = cursor.getString(columnIndexSnippet)
                    // Threads without a text snippet, such as a thread whose latest message is
                    // only an attachment, display the fixed label instead of null.
                    if (snippet == null) {
                        snippet = "Attachment"
                    }
                    val columnThreadIdRead: Int = cursor.getColumnIndex(Threads.READ)
                    // The provider stores read as an integer; only 1 counts as read.
                    val read = cursor.getInt(columnThreadIdRead) == 1
                    val columnIndexDate = cursor.getColumnIndexOrThrow(Threads.DATE)
                    // Date is read as a string and parsed; a null or non-numeric value throws, is
                    // caught below, and makes the method return null.
                    val date = cursor.getString(columnIndexDate).toLong()
                    val columnIndexType = cursor.getColumnIndexOrThrow(Threads.TYPE)
                    val type = cursor.getString(columnIndexType)

                    smsThread = SMSThread()
                    smsThread.apply {
                        this.id = threadId
                        val recipients = ArrayList<ChatRecipient>()
                        // Recipient ids are space-separated canonical-address ids; dropLastWhile
                        // strips trailing empty pieces, so "3 7 " becomes ["3", "7"].
                        val recipientIdList = recipientIds.split(" ").dropLastWhile { it.isEmpty() }
                        for (recipientId in recipientIdList) {
                            val recipientsAddress = getRecipientAddress(recipientId)
                            Timber.d("recipientsAddress: $recipientsAddress")
                            // A failed favourite lookup skips this recipient entirely instead of
                            // falling back to a plain SMS recipient.
                            val contact: FavoriteContact? = try {
                                recipientsAddress?.let { getContact(it) }
                            } catch (e: Exception) {
                                continue
                            }
                            try {
                                if (contact != null) {
                                    recipients.add(ChatRecipient.RecipientContact(contact))
                                } else if (recipientsAddress != null) {
                                    recipients.add(ChatRecipient.SmsRecipient(recipientsAddress))
                                }
                            } catch (e: Exception) {
                            }
                        }
                        this.chatRecipients = recipients
                        // The requested address is the default; with exactly one resolved
                        // recipient it is replaced by that recipient's stored address, which may
                        // be formatted differently from the argument.
                        this.address = address
                        if (recipients.size == 1) {
                            this.address = when(val recipient = recipients[0]) {
                                is ChatRecipient.SmsRecipient -> recipient.address
                                is ChatRecipient.RecipientContact -> recipient.contact.contactAddress
                            }
                            // Name and photo are filled only for one-recipient threads whose
                            // address is a favourite contact; group threads keep them null.
                            val recipientContact: FavoriteContact? = this.address?.let {
                                getContact(
                                    it
                                )
                            }
                            this.contactName = recipientContact?.contactName
                            this.contactPhotoUri = recipientContact?.contactPhotoUri
                        }
                        this.msg = snippet
                        this.readState = read
                        this.time = date
                        this.folderName = type
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor.close()
                }
            }
        }
        return smsThread
    }

    /**
     * Sends the thread-count event only once per install, guarded by the settings flag, and only
     * when READ_SMS is granted at the moment of the call.
     */
    private fun trackThreadCount(smsThreadCount: Int) {
        val settingsItemPresenter = SettingsItemPresenter.getInstance(context)
        if (!settingsItemPresenter.isSmsThreadCountTracked && hasSmsPermission()) {
            Utils.trackEvent("mh_sms_thread_count", smsThreadCount.toString())
            settingsItemPresenter.isSmsThreadCountTracked = true
        }
    }

    /**
     * Builds up to favContacts.size threads, newest first, whose single recipient's
     * favourite-contact name equals the name of some contact in the list. A name appears at most
     * once, so only the newest thread per contact is kept, and a non-empty searchQuery further
     * requires a name, address or group-member match. An empty favContacts list returns no
     * threads.
     */
    fun getFavContactThreads(favContacts: List<FavoriteContact>): List<SMSThread> {
        Timber.i("updateFavContacts()")
        val smsThreads = ArrayList<SMSThread>()
        if (!hasPermissions())
            return smsThreads
        // Stays null when the query throws; the three catch blocks only log, and the method then
        // returns the empty list.
        var cursor: Cursor? = null
        val queryUri = Threads.CONTENT_URI
            .buildUpon()
            .appendQueryParameter("simple", "true")
            .build()
        context.contentResolver.apply {
            try {
                cursor = query(
                    queryUri,
                    null,
                    "message_count > 0",
                    null,
                    "date DESC"
                )
            } catch (e: SecurityException) {
                Timber.d("Security Exception, Permission Denial!")
            } catch (e: SQLiteException) {
                Timber.d("SQLite Exception, Unable to access db!")
            } catch (e: Exception) {
                Timber.d("Unable to query inbox data!")
            }
        }
        // Keyed by contact name; the first (newest) thread per name wins and later threads with
        // the same name are dropped.
        val smsThreadsByContactsNames = mutableMapOf<String, SMSThread>()
        cursor?.let { cur ->
            try {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cur.moveToFirst()
                var count = 0
                // count grows only for accepted threads, so the scan continues past rejected rows
                // until favContacts.size threads are found or rows run out.
                while (!cur.isAfterLast && count < favContacts.size) {
                    // cursor and cur point to the same object here; the non-null assertion cannot
                    // fail inside this block.
                    val columnIndexThreadId = cursor!!.getColumnIndexOrThrow(Threads._ID)
                    val threadId: String = cursor!!.getString(columnIndexThreadId)
                    val columnIndexRecipientId =
                        cursor!!.getColumnIndexOrThrow(Threads.RECIPIENT_IDS)
                    val recipientIds: String = cursor!!.getString(columnIndexRecipientId)
                    val columnIndexSnippet = cursor!!.getColumnIndexOrThrow(Threads.SNIPPET)
                    var snippet: String? = cursor!!.getString(columnIndexSnippet)
                    val columnIndexRead = cursor!!.getColumnIndex(Threads.READ)
                    val read = cursor!!.getInt(columnIndexRead) == 1
                    val columnIndexDate = cursor!!.getColumnIndexOrThrow(Threads.DATE)
                    val date = cursor!!.getString(columnIndexDate).toLong()
                    val columnIndexType = cursor!!.getColumnIndexOrThrow(Threads.TYPE)
                    val type = cursor!!.getString(columnIndexType)
                    val recipients = ArrayList<ChatRecipient>()
                    val smsThread = SMSThread().apply {
                        this.id = threadId
                        val recipientIdList =
                            recipientIds.split(" ").dropLastWhile { it.isEmpty() }
                        for (recipientId in recipientIdList) {
                            val recipientsAddress = getRecipientAddress(recipientId)
                            if (recipientsAddress != null) {
                                try {
                                    val contact: FavoriteContact? =
                                        getContact(recipientsAddress)
                                    if (contact != null) {
                                        recipients.add(ChatRecipient.RecipientContact(contact))
                                    } else {
                                        recipients.add(
                                            ChatRecipient.SmsRecipient(
                                                recipientsAddress
                                            )
                                        )
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        this.chatRecipients = recipients
                        // Only one-recipient threads get an address, name and photo; group threads
                        // leave contactName null and so are never accepted by the name check
                        // below.
                        if (recipients.size == 1) {
                            this.address = when (val recipient = recipients[0]) {
                                is ChatRecipient.SmsRecipient -> recipient.address
                                is ChatRecipient.RecipientContact -> recipient.contact.contactAddress
                            }
                            val recipientContact =
                                address?.let { getContactRepository().getContact(it) }
                            this.contactName = recipientContact?.contactName
                            this.contactPhotoUri = recipientContact?.contactPhotoUri
                        }
                        // For a thread without a text snippet the newest message is fetched; it is
                        // stored only when it is an MMS, so the list item can show its content.
                        if (snippet == null) {
                            snippet = "Attachment"
                            val lastMessage = getLastMessage(threadId)
                            if (lastMessage != null && lastMessage is MmsMessage) {
                                this.lastMessage = lastMessage
                            }
                        }
                        this.msg = snippet
                        this.readState = read
                        this.time = date
                        this.folderName = type
                    }
                    // True when any space-separated word of the contact name starts with the
                    // query, ignoring case. With an empty query this is true for any non-null
                    // name.
                    val foundContact =
                        smsThread.contactName?.let { checkWordInStringStartsWith(it, searchQuery) }
                            ?: false
                    // Same prefix test on the single-recipient address, for example "555 0100"
                    // matches query "01" through its second word.
                    val address = smsThread.address?.let { checkWordInStringStartsWith(it, searchQuery) }
                        ?: false
                    val matchNumGroupMembers: MutableList<ChatRecipient> = mutableListOf()
                    // Group threads are matched member by member: a plain recipient by its
                    // address, a favourite recipient by its contact name.
                    if (recipients.size > 1 && searchQuery != "") {
                        for (recipientMember in recipients) {
                            val recipientName = when(recipientMember) {
                                is ChatRecipient.SmsRecipient -> recipientMember.address
                                is ChatRecipient.RecipientContact -> recipientMember.contact.contactName
                            }
                            recipientName?.let {
                                val groupMember = checkWordInStringStartsWith(it, this.searchQuery)
                                if (groupMember) {
                                    matchNumGroupMembers.add(recipientMember)
                                }
                            }

                        }
                    }
                    var isContactAvailable = false
                    // Names are compared exactly, so "Anna" in favContacts does not match a thread
                    // named "anna".
                    for (contact in favContacts) {
                        if (contact.contactName == smsThread.contactName) {
                            isContactAvailable = true
                        }
                    }
                    if (smsThread.contactName != null && !smsThreadsByContactsNames.containsKey(smsThread.contactName) && isContactAvailable
                    ) {
                        // An empty query accepts every named, favourite, not-yet-seen thread;
                        // otherwise at least one of the three matches is needed.
                        if (searchQuery == "" || foundContact || address || matchNumGroupMembers.size > 0) {
                            smsThread.contactName?.let {
                                smsThreadsByContactsNames.put(it, smsThread)
                            }
                            smsThreads.add(smsThread)
                            count += 1
                        }
                    }
                    // Reached only when the row built without exceptions; an exception anywhere in
                    // a row ends the whole loop and returns what was collected so far.
                    cur.moveToNext()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (cursor != null) cur.close()
            }
        }
        return smsThreads
    }

    /**
     * Same scan as getFavContactThreads, but without a favourites list: it returns the newest
     * threads, at most four, whose single recipient resolves to a favourite contact with a name,
     * one per name, filtered by searchQuery when it is not empty.
     */
    fun getTop4ContactThreads(): List<SMSThread> {
        Timber.i("getTop5ContactThreads()")
        val smsThreads = ArrayList<SMSThread>()
        if (!hasPermissions())
            return smsThreads
        var cursor: Cursor? = null
        val queryUri = Threads.CONTENT_URI
            .buildUpon()
            .appendQueryParameter("simple", "true")
            .build()
        context.contentResolver.apply {
            try {
                cursor = query(
                    queryUri,
                    null,
                    "message_count > 0",
                    null,
                    "date DESC"
                )
            } catch (e: SecurityException) {
                Timber.d("Security Exception, Permission Denial!")
            } catch (e: SQLiteException) {
                Timber.d("SQLite Exception, Unable to access db!")
            } catch (e: Exception) {
                Timber.d("Unable to query inbox data!")
            }
        }
        val smsThreadsByContactsNames = mutableMapOf<String, SMSThread>()
        cursor?.let { cur ->
            try {
                cur.moveToFirst()
                var count = 0
                // Stops after four accepted threads, not after four rows.
                while (!cur.isAfterLast && count < 4) {
                    val columnIndexThreadId = cursor!!.getColumnIndexOrThrow(Threads._ID)
                    val threadId: String = cursor!!.getString(columnIndexThreadId)
                    val columnIndexRecipientId =
                        cursor!!.getColumnIndexOrThrow(Threads.RECIPIENT_IDS)
                    val recipientIds: String = cursor!!.getString(columnIndexRecipientId)
                    val columnIndexSnippet = cursor!!.getColumnIndexOrThrow(Threads.SNIPPET)
                    var snippet: String? = cursor!!.getString(columnIndexSnippet)
                    val columnIndexRead = cursor!!.getColumnIndex(Threads.READ)
                    val read = cursor!!.getInt(columnIndexRead) == 1
                    val columnIndexDate = cursor!!.getColumnIndexOrThrow(Threads.DATE)
                    val date = cursor!!.getString(columnIndexDate).toLong()
                    val columnIndexType = cursor!!.getColumnIndexOrThrow(Threads.TYPE)
                    val type = cursor!!.getString(columnIndexType)
                    val recipients = ArrayList<ChatRecipient>()
                    val smsThread = SMSThread().apply {
                        this.id = threadId
                        val recipientIdList =
                            recipientIds.split(" ").dropLastWhile { it.isEmpty() }
                        for (recipientId in recipientIdList) {
                            val recipientsAddress = getRecipientAddress(recipientId)
                            if (recipientsAddress != null) {
                                try {
                                    val contact: FavoriteContact? =
                                        getContact(recipientsAddress)
                                    if (contact != null) {
                                        recipients.add(ChatRecipient.RecipientContact(contact))
                                    } else {
                                        recipients.add(ChatRecipient.SmsRecipient(recipientsAddress))
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        this.chatRecipients = recipients
                        if (recipients.size == 1) {
                            this.address = when (val recipient = recipients[0]) {
                                is ChatRecipient.SmsRecipient -> recipient.address
                                is ChatRecipient.RecipientContact -> recipient.contact.contactAddress
                            }
                            val recipientContact =
                                address?.let { getContactRepository().getContact(it) }
                            this.contactName = recipientContact?.contactName
                            this.contactPhotoUri = recipientContact?.contactPhotoUri
                        }
                        if (snippet == null) {
                            snippet = "Attachment"
                            val lastMessage = getLastMessage(threadId)
                            if (lastMessage != null && lastMessage is MmsMessage) {
                                this.lastMessage = lastMessage
                            }
                        }
                        this.msg = snippet
                        this.readState = read
                        this.time = date
                        this.folderName = type
                    }
                    val foundContact =
                        smsThread.contactName?.let {
                            checkWordInStringStartsWith(
                                it,
                                searchQuery
                            )
                        }
                            ?: false
                    val address =
                        smsThread.address?.let {
                            checkWordInStringStartsWith(
                                it,
                                searchQuery
                            )
                        }
                            ?: false
                    val matchNumGroupMembers: MutableList<ChatRecipient> = mutableListOf()
                    if (recipients.size > 1 && searchQuery != "") {
                        for (recipientMember in recipients) {
                            val recipientName = when(recipientMember) {
                                is ChatRecipient.SmsRecipient -> recipientMember.address
                                is ChatRecipient.RecipientContact -> recipientMember.contact.contactName
                            }
                            recipientName?.let {
                                val groupMember = checkWordInStringStartsWith(it, this.searchQuery)
                                if (groupMember) {
                                    matchNumGroupMembers.add(recipientMember)
                                }
                            }

                        }
                    }
                    if (smsThread.address == "5555550100") {
                        Timber.i("find correct threadId: ${smsThread.id}")
                    }
                    // Both halves require a non-null, unseen contact name; they differ only in
                    // that the first applies to an empty query and the second requires a name,
                    // address or group-member match.
                    if ((searchQuery == "" && smsThread.contactName != null && !smsThreadsByContactsNames.containsKey(
                            smsThread.contactName
                        )
                                ) || ((foundContact || address || matchNumGroupMembers.size > 0) && smsThread.contactName != null && !smsThreadsByContactsNames.containsKey(
                            smsThread.contactName
                        ))
                    ) {
                        smsThread.contactName?.let {
                            smsThreadsByContactsNames.put(it, smsThread)
                        }
                        smsThreads.add(smsThread)
                        count += 1
                    }
                    cur.moveToNext()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.let { cur.close() }
            }
        }
        return smsThreads
    }

    /**
     * Identical to getTop4ContactThreads except that it stops after five accepted threads.
     */
    fun getTop5ContactThreads(): List<SMSThread> {
        Timber.i("getTop5ContactThreads()")
        val smsThreads = ArrayList<SMSThread>()
        if (!hasPermissions())
            return smsThreads
        var cursor: Cursor? = null
        val queryUri = Threads.CONTENT_URI
            .buildUpon()
            .appendQueryParameter("simple", "true")
            .build()
        context.contentResolver.apply {
            try {
                cursor = query(
                    queryUri,
                    null,
                    "message_count > 0",
                    null,
                    "date DESC"
                )
            } catch (e: SecurityException) {
                Timber.d("Security Exception, Permission Denial!")
            } catch (e: SQLiteException) {
                Timber.d("SQLite Exception, Unable to access db!")
            } catch (e: Exception) {
                Timber.d("Unable to query inbox data!")
            }
        }
        val smsThreadsByContactsNames = mutableMapOf<String, SMSThread>()
        cursor?.let { cur ->
            try {
                cur.moveToFirst()
                var count = 0
                // Stops after five accepted threads; rows without a favourite-contact name are
                // skipped and do not count.
                while (!cur.isAfterLast && count < 5) {
                    val columnIndexThreadId = cursor!!.getColumnIndexOrThrow(Threads._ID)
                    val threadId: String = cursor!!.getString(columnIndexThreadId)
                    val columnIndexRecipientId =
                        cursor!!.getColumnIndexOrThrow(Threads.RECIPIENT_IDS)
                    val recipientIds: String = cursor!!.getString(columnIndexRecipientId)
                    val columnIndexSnippet = cursor!!.getColumnIndexOrThrow(Threads.SNIPPET)
                    var snippet: String? = cursor!!.getString(columnIndexSnippet)
                    val columnIndexRead = cursor!!.getColumnIndex(Threads.READ)
                    val read = cursor!!.getInt(columnIndexRead) == 1
                    val columnIndexDate = cursor!!.getColumnIndexOrThrow(Threads.DATE)
                    val date = cursor!!.getString(columnIndexDate).toLong()
                    val columnIndexType = cursor!!.getColumnIndexOrThrow(Threads.TYPE)
                    val type = cursor!!.getString(columnIndexType)
                    val recipients = ArrayList<ChatRecipient>()
                    val smsThread = SMSThread().apply {
                        this.id = threadId
                        val recipientIdList =
                            recipientIds.split(" ").dropLastWhile { it.isEmpty() }
                        for (recipientId in recipientIdList) {
                            val recipientsAddress = getRecipientAddress(recipientId)
                            if (recipientsAddress != null) {
                                try {
                                    val contact: FavoriteContact? =
                                        getContact(recipientsAddress)
                                    if (contact != null) {
                                        recipients.add(ChatRecipient.RecipientContact(contact))
                                    } else {
                                        recipients.add(ChatRecipient.SmsRecipient(recipientsAddress))
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        this.chatRecipients = recipients
                        if (recipients.size == 1) {
                            this.address = when (val recipient = recipients[0]) {
                                is ChatRecipient.SmsRecipient -> recipient.address
                                is ChatRecipient.RecipientContact -> recipient.contact.contactAddress
                            }
                            val recipientContact =
                                address?.let { getContactRepository().getContact(it) }
                            this.contactName = recipientContact?.contactName
                            this.contactPhotoUri = recipientContact?.contactPhotoUri
                        }
                        if (snippet == null) {
                            snippet = "Attachment"
                            val lastMessage = getLastMessage(threadId)
                            if (lastMessage != null && lastMessage is MmsMessage) {
                                this.lastMessage = lastMessage
                            }
                        }
                        this.msg = snippet
                        this.readState = read
                        this.time = date
                        this.folderName = type
                    }
                    val foundContact =
                        smsThread.contactName?.let {
                            checkWordInStringStartsWith(
                                it,
                                searchQuery
                            )
                        }
                            ?: false
                    val address =
                        smsThread.address?.let {
                            checkWordInStringStartsWith(
                                it,
                                searchQuery
                            )
                        }
                            ?: false
                    val matchNumGroupMembers: MutableList<ChatRecipient> = mutableListOf()
                    if (recipients.size > 1 && searchQuery != "") {
                        for (recipientMember in recipients) {
                            val recipientName = when(recipientMember) {
                                is ChatRecipient.SmsRecipient -> recipientMember.address
                                is ChatRecipient.RecipientContact -> recipientMember.contact.contactName
                            }
                            recipientName?.let {
                                val groupMember = checkWordInStringStartsWith(it, this.searchQuery)
                                if (groupMember) {
                                    matchNumGroupMembers.add(recipientMember)
                                }
                            }

                        }
                    }
                    if (smsThread.address == "5555550100") {
                        Timber.i("find correct threadId: ${smsThread.id}")
                    }
                    // Same acceptance rule as in getTop4ContactThreads: a named thread not seen
                    // before, with either an empty query or at least one match.
                    if ((searchQuery == "" && smsThread.contactName != null && !smsThreadsByContactsNames.containsKey(
                            smsThread.contactName
                        )
                                ) || ((foundContact || address || matchNumGroupMembers.size > 0) && smsThread.contactName != null && !smsThreadsByContactsNames.containsKey(
                            smsThread.contactName
                        ))
                    ) {
                        smsThread.contactName?.let {
                            smsThreadsByContactsNames.put(it, smsThread)
                        }
                        smsThreads.add(smsThread)
                        count += 1
                    }
                    cur.moveToNext()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.let { cur.close() }
            }
        }
        return smsThreads
    }

    /**
     * Builds the inbox list from the provider, starting at position and reading every row to the
     * end, newest first. For each thread it resolves recipients, marks spam for single unknown
     * senders, applies pinned and slept flags from preferences, keeps the thread only if it
     * matches searchQuery, and puts pinned threads at the front. With a non-empty query it then
     * appends message-search hits, and it reports the spam count once.
     */
    private fun getThreadsLocal(position: Int, perPageCount: Int): List<SMSThread> {
        val smsThreads = ArrayList<SMSThread>()
        if (!hasPermissions())
            return smsThreads
        var cursor: Cursor? = null
        val queryUri = Threads.CONTENT_URI
            .buildUpon()
            .appendQueryParameter("simple", "true")
            .build()
        context.contentResolver.apply {
            try {
                cursor = query(
                    queryUri,
                    null,
                    "message_count > 0",
                    null,
                    "date DESC"
                )
            } catch (e: SecurityException) {
                Timber.d("Security Exception, Permission Denial!")
            } catch (e: SQLiteException) {
                Timber.d("SQLite Exception, Unable to access db!")
            } catch (e: Exception) {
                Timber.d("Unable to query inbox data!")
            }
        }
        // Counts threads marked as spam in this pass; only threads at or after position are
        // counted.
        var spamCount = 0
        cursor?.let { cur ->
            try {
                // A position past the last row leaves the cursor after the end, so nothing is
                // read.
                cur.moveToPosition(position)
                // No page limit is applied; each remaining row is processed until the cursor ends
                // or a row throws.
                while (!cur.isAfterLast) {
                    val columnIndexThreadId = cursor!!.getColumnIndexOrThrow(Threads._ID)
                    val threadId: String = cursor!!.getString(columnIndexThreadId)
                    val columnIndexRecipientId = cursor!!.getColumnIndexOrThrow(Threads.RECIPIENT_IDS)
                    val recipientIds: String = cursor!!.getString(columnIndexRecipientId)
                    val columnIndexSnippet = cursor!!.getColumnIndexOrThrow(Threads.SNIPPET)
                    var snippet: String? = cursor!!.getString(columnIndexSnippet)
                    val columnIndexRead = cursor!!.getColumnIndex(Threads.READ)
                    val read = cursor!!.getInt(columnIndexRead) == 1
                    val columnIndexDate = cursor!!.getColumnIndexOrThrow(Threads.DATE)
                    val date = cursor!!.getString(columnIndexDate).toLong()
                    val columnIndexType = cursor!!.getColumnIndexOrThrow(Threads.TYPE)
                    val type = cursor!!.getString(columnIndexType)
                    val recipients = ArrayList<ChatRecipient>()
                    val smsThread = SMSThread().apply {
                        this.id = threadId
                        val recipientIdList = recipientIds.split(" ").dropLastWhile { it.isEmpty() }
                        for (recipientId in recipientIdList) {
                            val recipientsAddress = getRecipientAddress(recipientId)
                            if (recipientsAddress != null) {
                                try {
                                    val contact: FavoriteContact? = getContact(recipientsAddress)
                                    if (contact != null) {
                                        recipients.add(ChatRecipient.RecipientContact(contact))
                                    } else {
                                        recipients.add(ChatRecipient.SmsRecipient(recipientsAddress))
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        this.chatRecipients = recipients
                        if (recipients.size == 1) {
                            // Unlike the other loaders, a plain SMS recipient here is also checked
                            // against device contacts; only a number found in neither favourites
                            // nor device contacts is tested for spam.
                            this.address = when (val recipient = recipients[0]) {
                                is ChatRecipient.SmsRecipient -> {
                                    val contact = getContact(context, recipient.address)
                                    if (contact == null) {
                                        // checkForSpam may run several provider queries per
                                        // thread, so this step costs more for inboxes with many
                                        // unknown senders.
                                        this.isSpamThread = checkForSpam(recipient.address, threadId)
                                        if (this.isSpamThread) {
                                            spamCount += 1
                                        }
                                    }
                                    recipient.address
                                }
                                is ChatRecipient.RecipientContact -> recipient.contact.contactAddress
                            }

                            // Name and photo still come from favourites only, even when the number
                            // was found among device contacts.
                            val recipientContact = address?.let { getContact(it) }
                            this.contactName = recipientContact?.contactName
                            this.contactPhotoUri = recipientContact?.contactPhotoUri
                        }
                        if (snippet == null) {
                            snippet = "Attachment"
                            val lastMessage = getLastMessage(threadId)
                            if (lastMessage != null && lastMessage is MmsMessage) {
                                this.lastMessage = lastMessage
                            }
                        }
                        this.msg = snippet
                        this.readState = read
                        this.time = date
                        this.folderName = type
                    }
                    // Pinned ids are stored as one comma-separated string and re-read for every
                    // row. Only trim is applied to the whole string, so "12, 40" yields "12" and "
                    // 40", and the second never equals a thread id.
                    val prefSmsInboxPinned = prefs.getString("sms_inbox_pinned", "")
                    val prefSmsInboxPinnedList: List<String>? = prefSmsInboxPinned?.trim()?.split(",")
                    Timber.i("pinnedStr: $prefSmsInboxPinned")
                    prefSmsInboxPinnedList?.let {
                        for (i in it) {
                            Timber.i("pinnedStr: $i")
                            // An id listed more than once has the same effect as listing it once.
                            if (threadId == i) {
                                smsThread.isPinned = true
                            }
                        }
                    }
                    // Slept ids use "#" as separator, for example "7#9" marks threads 7 and 9 as
                    // slept; slept threads stay in the list and are only flagged.
                    val prefSmsInboxSlept = prefs.getString("sms_inbox_sleep", "")
                    val prefSmsInboxSleptList: List<String>? = prefSmsInboxSlept?.trim()?.split("#")
                    Timber.i("sleptStr: $prefSmsInboxSlept")
                    prefSmsInboxSleptList?.let {
                        for (i in it) {
                            Timber.i("sleptStr: $i")
                            if (threadId == i) {
                                smsThread.isSlept = true
                            }
                        }
                    }
                    val foundContact =
                        smsThread.contactName?.let { checkWordInStringStartsWith(it, searchQuery) }
                            ?: false
                    val address =
                        smsThread.address?.let { checkWordInStringStartsWith(it, searchQuery) }
                            ?: false
                    val matchNumGroupMembers: MutableList<ChatRecipient> = mutableListOf()
                    if (recipients.size > 1 && searchQuery != "") {
                        for (recipientMember in recipients) {
                            val recipientName = when(recipientMember) {
                                is ChatRecipient.SmsRecipient -> recipientMember.address
                                is ChatRecipient.RecipientContact -> recipientMember.contact.contactName
                            }
                            recipientName?.let {
                                val groupMember = checkWordInStringStartsWith(it, this.searchQuery)
                                if (groupMember) {
                                    matchNumGroupMembers.add(recipientMember)
                                }
                            }

                        }
                    }
                    // With an empty query every thread passes; otherwise the name, address or at
                    // least one group member must have a word starting with the query.
                    if (searchQuery == "" || foundContact || address || matchNumGroupMembers.size > 0) {
                        // Each pinned thread is inserted at index 0, so pinned threads end up
                        // before all others in reverse date order: rows 40 then 12, both pinned,
                        // produce [12, 40, ...].
                        if (smsThread.isPinned) {
                            smsThreads.add(0, smsThread)
                        } else {
                            smsThreads.add(smsThread)
                        }
                    }
                    cur.moveToNext()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.let { cur.close() }
            }
        }
        // Message-search hits are appended after the filtered threads and are not checked against
        // them, so a thread can appear both from the filter and from the search.
        if (searchQuery != "") {
            val searchResults = searchThread(this.searchQuery)
            smsThreads.addAll(searchResults)
        }
        // Two guards: the process-wide flag on MainLauncher stops repeats within one run, and the
        // settings flag stops repeats across runs.
        if (!MainLauncher.recordInboxSpamCountRecordFlag && !SettingsItemPresenter.getInstance(
                context
            ).isSmsSpamThreadCountTracked
        ) {
            Timber.i("SMS_INBOX_SPAM_COUNT: ${spamCount}")
            Utils.trackEvent("sms_inbox_spam_count", spamCount.toString())
            SettingsItemPresenter.getInstance(context).isSmsSpamThreadCountTracked = true
            MainLauncher.recordInboxSpamCountRecordFlag = true
        }
        return smsThreads
    }

    /**
     * Walks every message of a thread, newest first, and decides whether all its SMS messages were
     * received rather than sent. SMS rows are sorted out either by transport_type or, when that
     * column is missing or blank, by a null content type. The first SMS found outside the inbox
     * ends the walk with false; MMS rows are queried without changing the result, so a thread with
     * no SMS rows, or no rows at all, stays true.
     */
    @SuppressLint("Recycle", "Range")
    private fun checkSpamForNotSent(threadId: String): Boolean {
        // The conversation URI with simple=true returns SMS and MMS rows of one thread together.
        val uri = Uri.parse("content://mms-sms/conversations/$threadId?simple=true")
        val sortOrder = "normalized_date DESC"
        val cursor = context.contentResolver?.query(
            uri,
            arrayOf(
                BaseColumns._ID,
                "ct_t",
                "thread_id",
                Sms.BODY,
                "normalized_date",
                "address",
                "transport_type"
            ),
            null,
            null,
            sortOrder
        )
        // The thread stays spam until one of its SMS messages is found outside the inbox.
        var isSpam = true
        cursor?.let { cur ->
            if (cur.moveToFirst()) {
                do {
                    val id = cur.getString(cur.getColumnIndexOrThrow("_id"))
                    val type = cur.getString(cur.getColumnIndexOrThrow("ct_t"))
                    var transportType: String? = null
                    // Some providers do not return transport_type; the lookup failure is ignored
                    // and the content-type rule below decides instead.
                    try {
                        transportType =
                            cur.getString(cur.getColumnIndexOrThrow("transport_type"))
                    } catch (ignore: Exception) {
                    }
                    if (transportType == null || transportType.isBlank()) {
                        // Rows with a content type are MMS.
                        if (type != null) {
                            fetchIfSpamByMmsId(id)
                        } else {
                            isSpam = fetchIfSpamBySmsId(id)
                            if (!isSpam) break
                        }
                    } else if (transportType == "sms") {
                        isSpam = fetchIfSpamBySmsId(id)
                        if (!isSpam) break
                    } else if (transportType == "mms") {
                        fetchIfSpamByMmsId(id)
                    }
                } while (cur.moveToNext())
            }
            // The cursor is closed on both the normal path and after an early break, since break
            // only leaves the do-while.
            cur.close()
        }
        return isSpam
    }

    /**
     * Looks up one SMS by id and returns true when its type is the inbox type. A missing row, or a
     * null cursor, leaves the result true.
     */
    private fun fetchIfSpamBySmsId(smsId: String): Boolean {
        val uri = Sms.CONTENT_URI
        val cr = context.contentResolver
        var isSpam = true
        cr.query(uri, null, "_id = ?", arrayOf(smsId), null)?.let { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    isSpam = parseSmsMessage(cursor)
                    if (!isSpam) break
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return isSpam
    }

    /**
     * Type 1 is Sms.MESSAGE_TYPE_INBOX, a received message; sent, draft, outbox and other types
     * return false. A null type throws on parsing.
     */
    private fun parseSmsMessage(cursor: Cursor): Boolean {
        val mtype = cursor.getString(cursor.getColumnIndexOrThrow(Sms.TYPE)).toInt()
        return mtype == 1
    }

    /**
     * Looks up one MMS by id and returns true when it sits in the inbox box; a missing row leaves
     * the result true.
     */
    private fun fetchIfSpamByMmsId(mmsId: String): Boolean {
        val projection = arrayOf("*")
        val uri = Mms.CONTENT_URI
        val cr = context.contentResolver
        var isSpam = true
        cr.query(
            uri,
            projection, "_id = ?",
            arrayOf(mmsId), null
        )?.let { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    isSpam = parseMmsMessage(cursor)
                    if (!isSpam) break
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return isSpam
    }

    /**
     * Box 1 is Mms.MESSAGE_BOX_INBOX; any other box, such as sent, returns false.
     */
    private fun parseMmsMessage(cursor: Cursor): Boolean {
        val mtype = cursor.getString(cursor.getColumnIndexOrThrow(Mms.MESSAGE_BOX)).toInt()
        return mtype == 1
    }


    /**
     * Returns true when any word of inputString, split on single spaces and lower-cased with the
     * default locale, starts with the lower-cased subString. For "Anna Lee" and "le" the words are
     * "anna" and "lee", and "lee" matches. An empty subString matches every input, including an
     * empty one, because every string starts with "".
     */
    private fun checkWordInStringStartsWith(inputString: String, subString: String): Boolean {
        val inputArray = inputString.lowercase(Locale.getDefault()).split(" ")
        val subStringLowerCase = subString.lowercase(Locale.getDefault())
        val matchResultList = mutableListOf<String>()
        for (i in inputArray) {
            val match = i.startsWith(subStringLowerCase)
            if (match) {
                matchResultList.add(i)
            }
        }

        return matchResultList.isNotEmpty()
    }

    /**
     * Returns the newest message of a thread as an SmsMessage or MmsMessage, or null when the
     * thread has no rows, the cursor is null, or transport_type holds a value other than "sms" or
     * "mms".
     */
    @SuppressLint("Recycle", "Range")
    @Throws(IOException::class)
    private fun getLastMessage(threadId: String): Message? {
        val uri = Uri.parse("content://mms-sms/conversations/$threadId" + "?simple=true")
        var message: Message? = null

        // LIMIT is appended to the sort order so the provider returns only the newest row.
        val sortOrder = "normalized_date DESC LIMIT 1"
        val cursor = context.contentResolver.query(
            uri,
            arrayOf(BaseColumns._ID, "ct_t", "transport_type"),
            null,
            null,
            sortOrder
        )
        cursor?.let { cur ->
            if (cur.moveToFirst()) {
                val id = cur.getString(cur.getColumnIndexOrThrow("_id"))
                // A non-null content type marks an MMS row when transport_type is unavailable.
                val type = cur.getString(cur.getColumnIndexOrThrow("ct_t"))
                var transportType: String? = null
                try {
                    transportType =
                        cur.getString(cur.getColumnIndexOrThrow("transport_type"))
                } catch (ignore: Exception) {
                }
                // Empty or missing transport_type falls back to the content-type rule; otherwise
                // the explicit "sms" or "mms" value decides.
                if (transportType == null || transportType.isBlank()) {
                    Timber.d("Using content type for message types.")
                    // Rows with a content type are MMS.
                    if (type != null) {
                        message = fetchByMmsId(id)
                    } else {
                        message = fetchBySmsId(id)
                    }
                } else {
                    Timber.d("Using type discriminator for message types.")
                    if (transportType == "sms") {
                        message = fetchBySmsId(id)
                    } else if (transportType == "mms") {
                        message = fetchByMmsId(id)
                    }
                }
            }
            cur.close()
        }
        return message
    }

    /**
     * Loads one SMS row by id and hands it to MessagesProviderUtils; returns null when no row is
     * found.
     */
    private fun fetchBySmsId(smsId: String): SmsMessage? {
        val uri = Sms.CONTENT_URI
        var message: SmsMessage? = null
        val cr = context.contentResolver
        cr.query(uri, null, "_id = ?", arrayOf(smsId), null)?.let {
            if (it.moveToFirst()) {
                message = messageProviderUtils.parseSmsMessage(cursor = it)
            }
            it.close()
        }
        return message
    }

    @Throws(IOException::class)
    private fun fetchByMmsId(mmsId: String): MmsMessage? {
        val projection = arrayOf("*")
        var message: MmsMessage? = null
        val uri: Uri = Mms.CONTENT_URI
        val cr = context.contentResolver
        cr.query(uri, projection, "_id = ?", arrayOf(mmsId), null)?.let {
            if (it.moveToFirst()) {
                message = messageProviderUtils.parseMmsMessage(cursor = it)
            }
            it.close()
        }
        return message
    }

    /**
     * True only when every permission in SMS_CHAT_PERMS is granted; most loaders check it first
     * and return empty results otherwise.
     */
    private fun hasPermissions(): Boolean {
        val perms = SMSChatActivity.SMS_CHAT_PERMS
        return EasyPermissions.hasPermissions(context, *perms)
    }


    /**
     * Maps a canonical-address id, as found in a thread's recipient ids, to its phone number or
     * email address. Returns null for a null id, missing permissions, a null cursor or no matching
     * row.
     */
    private fun getRecipientAddress(id: String?): String? {
        if (id == null) {
            return null
        } else {
            if (!hasPermissions()){
                return null
            }
        }
        var recipientAddress: String? = null
        val cr = context.contentResolver
        val projection = arrayOf(Mms.Addr.ADDRESS)
        val selection = Mms.Addr._ID + " = ?"
        // Ids are unique, so LIMIT 1 in the sort order only guards the single-row read below.
        val sortOrder = Mms.Addr._ID + " ASC LIMIT 1"
        val uri = Uri.parse("content://mms-sms/canonical-addresses")
        cr.query(uri, projection, selection, arrayOf(id), sortOrder)?.let {
            // Checking the count first keeps getString from running on an empty cursor; moveToNext
            // from the initial position lands on the first row.
            if (it.count != 0) {
                it.moveToNext()
                recipientAddress = it.getString(it.getColumnIndex(Mms.Addr.ADDRESS))
            }
            it.close()

        }
        return recipientAddress
    }

    /**
     * Marks a thread's messages read in the background: MMS inbox first, then SMS inbox, on the io
     * scheduler. A new call cancels a job that is still running, so rapid calls leave only the
     * latest thread's update guaranteed to finish. Errors thrown while setting up the job are
     * logged; the subscription has no error handler.
     */
    fun updateReadState(threadId: String) {
        try {
            // Cancel previous job if we have inflight job
            if (disposable != null && disposable?.isDisposed == false) {
                disposable?.dispose()
            }
            // fromCallable defers both provider writes until subscription on the io thread,
            // keeping them off the caller's thread.
            disposable = Observable.fromCallable {
                // Update read field
                updateMmsReadState(threadId = threadId)
                updateSmsReadState(threadId = threadId)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Looks at the newest MMS in the inbox for this thread and, if it is unread, marks every inbox
     * MMS of the thread read. When the newest one is already read nothing is written, even if
     * older ones are unread.
     */
    fun updateMmsReadState(threadId: String) {
        val cr = context.contentResolver
        val queryUri: Uri = Uri.parse("content://mms/inbox")
        // Descending id with limit 1 picks the most recently inserted inbox row of the thread.
        val orderBy = " _id DESC limit 1"
        cr.query(queryUri, null, "thread_id=?", arrayOf(threadId), orderBy)?.let {
            if (it.moveToFirst()) {
                try {
                    val thread_id = it.getString(it.getColumnIndex("thread_id"))

                    val unread = it.getInt(it.getColumnIndex(Sms.READ)) == 0
                    // The thread id is compared as a string against the argument, which repeats
                    // the selection's condition.
                    if ((thread_id == threadId) && unread) {
                        val values = ContentValues()
                        values.put(Sms.READ, true)
                        // The update targets all inbox rows of the thread, not just the row that
                        // was inspected.
                        cr.update(queryUri, values, "thread_id=?", arrayOf(threadId))
                    }
                } catch (e: Exception) {
                    Timber.e("Failed to update read state: $e")
                }
            }
            it.close()
        }
    }

    /**
     * Same rule as updateMmsReadState for SMS: only when the newest inbox SMS of the thread is
     * unread are all inbox SMS of the thread marked read.
     */
    fun updateSmsReadState(threadId: String) {
        val cr = context.contentResolver
        val queryUri: Uri = Uri.parse("content://sms/inbox")
        val orderBy = " _id DESC limit 1"
        cr.query(queryUri, null, "thread_id=?", arrayOf(threadId), orderBy)?.let {
            if (it.moveToFirst()) //must check the result to prevent exception
            {
                try {
                    val thread_id = it.getString(it.getColumnIndex("thread_id"))

                    val unread = it.getInt(it.getColumnIndex(Sms.READ)) == 0
                    if ((thread_id == threadId) && unread) {
                        val values = ContentValues()
                        values.put(Sms.READ, true)
                        cr.update(queryUri, values, "thread_id=?", arrayOf(threadId))
                    }
                } catch (e: Exception) {
                    Timber.e("Failed to update read state: $e")
                }
            }
            it.close()
        }
    }


    /**
     * Device-contact lookup by number; the context argument is not consulted, and a null
     * phoneNumber throws through the non-null assertion.
     */
    fun getContact(context: Context, phoneNumber: String?): SMSContact? {
        return contactData.getContact(phoneNumber!!)
    }

    /**
     * Favourite-contact lookup by number; most recipient resolution in this class goes through
     * this overload.
     */
    fun getContact(phoneNumber: String): FavoriteContact? {
        return contactRepository.getContact(phoneNumber)
    }

    /**
     * Returns up to perPageCount threads, newest first, whose first recipient is a device contact
     * with a non-blank name, one thread per name. Only the first recipient id of each thread is
     * used, so a group thread is listed under its first member. Reading always starts at the first
     * row.
     */
    fun getContactThreads(position: Int, perPageCount: Int): ArrayList<SMSThread> {
        val threads = ArrayList<SMSThread>()
        val contactNames = ArrayList<String?>()
        if (!hasPermissions()) return threads
        val queryUri = Threads.CONTENT_URI
            .buildUpon()
            .appendQueryParameter("simple", "true")
            .build()
        val cr = context.contentResolver
        cr.query(queryUri, null,
            "message_count > 0", null,
            "date DESC")?.let { cursor ->

            try {
                cursor.moveToPosition(0)
                // The limit counts accepted threads, so rows without a named contact do not use up
                // the page.
                while (threads.size < perPageCount && !cursor.isAfterLast) {
                    val id = cursor.getString(cursor.getColumnIndexOrThrow(Threads._ID))
                    val recipient = cursor.getString(cursor.getColumnIndexOrThrow(Threads.RECIPIENT_IDS))
                    val thread = SMSThread()
                    thread.id = id

                    // An empty recipient string gives a null id, which getRecipientAddress turns
                    // back into null.
                    var recpAddress : String? = if (!TextUtils.isEmpty(recipient)) {
                        recipient.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    } else {
                        null
                    }

                    // The variable now holds the phone number instead of the canonical-address id.
                    recpAddress = getRecipientAddress(recpAddress)
                    try {
                        val locale = Locale.getDefault()
                        val country = locale.country
                        // Formats the number for the device locale's country; any exception keeps
                        // the unformatted address.
                        recpAddress = PhoneNumberUtils.formatNumber(recpAddress, country)
                    } catch (e: Exception) {
                    }
                    // A null address, whether from the lookup or from formatting, skips the row.
                    if (recpAddress != null) {
                        thread.address = recpAddress

                        val contact = getContact(context, recpAddress)
                        thread.contactName = contact?.name
                        thread.contactPhotoUri = contact?.photoUri

                        // contactNames keeps the first (newest) thread per name, so later threads
                        // with the same contact are dropped.
                        if (!thread.contactName.isNullOrBlank() && !contactNames.contains(contact?.name)) {
                            threads.add(thread)
                            contact?.name?.let { contactNames.add(it) }
                        }
                    }
                    cursor.moveToNext()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor.close()
            }
        }

        return threads
    }

    /**
     * Same as getThreadByAddress but for a list of recipients, so it finds or creates the thread
     * for exactly that recipient set. Duplicate addresses collapse in the set while the first-seen
     * order is kept. A null list, missing permissions or a failed lookup returns null.
     */
    fun getThreadByAddresses(addresses: List<String>?): SMSThread? {
        if (addresses == null) {
            return null
        }
        if (!hasPermissions())
            // With an empty list the set is empty and the thread-id lookup is left to decide; a
            // failure there returns null.
            return null
        val addressSet = LinkedHashSet<String>()
        addresses.forEach {
            addressSet.add(it)
        }
        var threadIdLong: Long? = null
        try {
            threadIdLong = getOrCreateThreadId(context, addressSet)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (threadIdLong == null) return null

        val threadId = threadIdLong.toString()
        val queryURI = Threads.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true")
            .build()
        val projection: Array<String>? = null
        val where = "_id == $threadId"
        val sortOrder: String? = "date DESC"
        val cursor: Cursor? =
            context.contentResolver.query(queryURI, projection, where, null, sortOrder)
        var smsThread: SMSThread? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    val columnIndex = cursor.getColumnIndexOrThrow(Threads.RECIPIENT_IDS)

                    val recipientIds: String = cursor.getString(columnIndex)
                    val columnIndexSnippet = cursor.getColumnIndexOrThrow(Threads.SNIPPET)
                    var snippet: String? = cursor.getString(columnIndexSnippet)
                    if (snippet == null) {
                        snippet = "Attachment"
                    }
                    val columnThreadIdRead: Int = cursor.getColumnIndex(Threads.READ)
                    val read = cursor.getInt(columnThreadIdRead) == 1
                    val columnIndexDate = cursor.getColumnIndexOrThrow(Threads.DATE)
                    val date = cursor.getString(columnIndexDate).toLong()
                    val columnIndexType = cursor.getColumnIndexOrThrow(Threads.TYPE)
                    val type = cursor.getString(columnIndexType)

                    smsThread = SMSThread()
                    smsThread.apply {
                        this.id = threadId
                        val recipients = ArrayList<ChatRecipient>()
                        val recipientIdList = recipientIds.split(" ").dropLastWhile { it.isEmpty() }
                        for (recipientId in recipientIdList) {
                            val recipientsAddress = getRecipientAddress(recipientId)
                            Timber.d("recipientsAddress: $recipientsAddress")
                            val contact: FavoriteContact? = try {
                                recipientsAddress?.let { getContact(it) }
                            } catch (e: Exception) {
                                continue
                            }
                            try {
                                if (contact != null) {
                                    recipients.add(ChatRecipient.RecipientContact(contact))
                                } else if (recipientsAddress != null) {
                                    recipients.add(ChatRecipient.SmsRecipient(recipientsAddress))
                                }
                            } catch (e: Exception) {
                            }
                        }
                        this.chatRecipients = recipients
                        // For a group the address is left unset, since unlike getThreadByAddress
                        // there is no single requested address to fall back to.
                        if (recipients.size == 1) {
                            this.address = when(val recipient = recipients[0]) {
                                is ChatRecipient.SmsRecipient -> recipient.address
                                is ChatRecipient.RecipientContact -> recipient.contact.contactAddress
                            }
                            val recipientContact: FavoriteContact? = this.address?.let {
                                getContact(
                                    it
                                )
                            }
                            this.contactName = recipientContact?.contactName
                            this.contactPhotoUri = recipientContact?.contactPhotoUri
                        }
                        this.msg = snippet
                        this.readState = read
                        this.time = date
                        this.folderName = type
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor.close()
                }
            }
        }
        return smsThread
    }

    /**
     * Runs the provider's message search and turns each matching message into a thread entry whose
     * text and time are those of the matching message, not the thread's latest one. Each hit
     * produces its own entry, so a thread with three matching messages appears three times.
     * Returns an empty list when READ_SMS is missing, the query fails, or nothing matches.
     */
    @SuppressLint("Range", "Recycle")
    private fun searchThread(query: String): List<SMSThread> {
        if (!hasSmsPermission()) {
            return ArrayList()
        }
        val cr = context.contentResolver
        val searchThreads = ArrayList<SMSThread>()
        // The query text is placed into the URI as the pattern parameter exactly as given.
        val uri = Uri.parse("content://mms-sms/search?pattern=$query")
        var cursor: Cursor? = null
        try {
            cursor = cr.query(uri, null, null, null, null)
        } catch (e: java.lang.Exception) {
        }

        // A null cursor or a search with no hits ends here with an empty list, after closing any
        // cursor that was opened.
        if (cursor == null || !cursor.moveToFirst()) {
            try {
                cursor?.close()
            } catch (ignore: java.lang.Exception) {
            }

            return searchThreads
        }
        try {
            do {
                // The search row is read as an SMS: id, address, thread id, body and date. A null
                // date throws and ends the whole loop, keeping the hits collected so far.
                var smsMessage = SmsMessage().apply {
                    this.id = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID))
                    this.address = cursor.getString(cursor.getColumnIndexOrThrow(Sms.ADDRESS))
                    this.address?.let { itAddress ->
                        val recipientContact = contactRepository.getContact(itAddress)
                        this.contactName = recipientContact?.contactName
                        this.contactPhotoUri = recipientContact?.contactPhotoUri
                    }
                    this.threadId = cursor.getString(cursor.getColumnIndexOrThrow(Sms.THREAD_ID))
                    this.body = cursor.getString(cursor.getColumnIndexOrThrow(Sms.BODY))
                    this.time = cursor.getString(cursor.getColumnIndexOrThrow(Sms.DATE)).toLong()
                }
                val queryURI = Threads.CONTENT_URI.buildUpon()
                    .appendQueryParameter("simple", "true")
                    .build()
                val projection = null
                val where = "${Threads._ID} = ?"
                val sortOrder = "date DESC"
                // A second query per hit loads the thread row by its id; the inner cursor name
                // shadows the outer one only inside this block.
                context.contentResolver?.query(
                    queryURI,
                    projection,
                    where,
                    arrayOf(smsMessage.threadId),
                    sortOrder
                )?.let { cursor ->
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            var smsThread = SMSThread().apply {
                                val columnIndexThreadId = cursor.getColumnIndexOrThrow(Threads._ID)
                                this.id = cursor.getString(columnIndexThreadId)
                                val columnIndexRecipientId =
                                    cursor.getColumnIndexOrThrow(Threads.RECIPIENT_IDS)
                                val recipientIds: String = cursor.getString(columnIndexRecipientId)
                                val columnIndexSnippet =
                                    cursor.getColumnIndexOrThrow(Threads.SNIPPET)
                                var snippet: String? = cursor.getString(columnIndexSnippet)
                                val columnIndexRead = cursor.getColumnIndex(Threads.READ)
                                val read = cursor.getInt(columnIndexRead) == 1
                                val columnIndexDate = cursor.getColumnIndexOrThrow(Threads.DATE)
                                val date = cursor.getString(columnIndexDate).toLong()
                                val columnIndexType = cursor.getColumnIndexOrThrow(Threads.TYPE)
                                val type = cursor.getString(columnIndexType)

                                val recipients = ArrayList<ChatRecipient>()
                                val recipientIdList =
                                    recipientIds.split(" ").dropLastWhile { it.isEmpty() }
                                for (recipientId in recipientIdList) {
                                    val recipientsAddress = getRecipientAddress(recipientId)
                                    if (recipientsAddress != null) {
                                        Timber.d("recipientsAddress: $recipientsAddress")
                                        try {
                                            val contact: FavoriteContact? =
                                                contactRepository.getContact(recipientsAddress)
                                            if (contact != null) {
                                                recipients.add(ChatRecipient.RecipientContact(contact))
                                            } else {
                                                recipients.add(
                                                    ChatRecipient.SmsRecipient(
                                                        recipientsAddress
                                                    )
                                                )
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }
                                }
                                this.chatRecipients = recipients
                                if (recipients.size == 1) {
                                    // Single-recipient threads get the address, name and photo
                                    // from favourites, as in the other loaders.
                                    this.address = when (val recipient = recipients[0]) {
                                        is ChatRecipient.SmsRecipient -> recipient.address
                                        is ChatRecipient.RecipientContact -> recipient.contact.contactAddress
                                    }
                                    val recipientContact =
                                        address?.let { contactRepository.getContact(it) }
                                    this.contactName = recipientContact?.contactName
                                    this.contactPhotoUri = recipientContact?.contactPhotoUri
                                }
                                // The body and time of the matched message replace the thread's
                                // snippet and date, so the list shows why the thread matched.
                                this.msg = smsMessage.body
                                this.readState = read
                                this.time = smsMessage.time
                                this.folderName = type
                                // Setting lastMessage lets the list item show the matched message
                                // itself.
                                this.lastMessage = smsMessage
                            }
                            searchThreads.add(smsThread)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The per-hit cursor is closed even when building the thread failed.
                    cursor?.close()
                }
            } while (cursor.moveToNext())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        cursor?.close()
        return searchThreads
    }


    /**
     * Returns true only when the address is at least ten characters long and checkSpamForNotSent
     * finds no SMS of the thread outside the inbox. Length counts all characters, so spaces,
     * dashes and "+" add to it. Any exception from the provider queries is printed and the thread
     * is treated as not spam.
     */
    private fun checkForSpam(address: String, threadId: String): Boolean {
        try {
            // Only numbers of ten or more digits are inspected for spam.
            if (address.length >= 10) {
                if (checkSpamForNotSent(threadId)) {
                    return true
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Checks only READ_SMS, against the application context, unlike hasPermissions which checks
     * the whole SMS_CHAT_PERMS array.
     */
    private fun hasSmsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            LauncherApp.application, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * Asks the provider for the thread id of exactly this recipient set, which the provider
         * returns or allocates. If READ_SMS is denied it first starts a permission request on the
         * context, which must then be an Activity, but it still continues with the query. It
         * returns the first row's id or throws IllegalArgumentException when the query fails with
         * a SecurityException, returns no cursor or returns no rows.
         */
        @Throws(IllegalArgumentException::class)
        fun getOrCreateThreadId(context: Context, recipients: Set<String>): Long {
            if (ContextCompat.checkSelfPermission(
                    LauncherApp.application, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
                EasyPermissions.requestPermissions(
                    context as Activity,
                    "Please grant access to read SMS messages in order to continue",
                    202,
                    Manifest.permission.READ_SMS
                )
            }
            // Each recipient becomes its own "recipient" query parameter, so two addresses produce
            // two parameters on the same URI.
            val uriBuilder = Uri.parse("content://mms-sms/threadID").buildUpon()
            for (recipient: String in recipients) {
                uriBuilder.appendQueryParameter("recipient", recipient)
            }
            val uri = uriBuilder.build()
            var cursor: Cursor? = null
            try {
                // A SecurityException is only logged; cursor stays null and the method falls
                // through to the exception at the end.
                cursor = SqliteWrapper.query(context,
                    context.contentResolver, uri, arrayOf("_id"),
                        null, null, null)
            } catch (e: SecurityException) {
                Timber.e(e)
            }
            if (cursor != null)
                cursor.use {
                    // Only the first column, _id, of the first row is read; use closes the cursor
                    // on both the return and the no-row path.
                    if (it.moveToFirst())
                        return it.getLong(0)
                    else
                        Timber.e("getOrCreateThreadId returned no rows!")
                }
            Timber.e("getOrCreateThreadId failed with ${recipients.size} recipients")
            // Reached for a null cursor or an empty result; the log line records only how many
            // recipients were asked for, not their addresses.
            throw IllegalArgumentException("Unable to find or allocate a thread ID.")
        }
    }
}
