/*
 * Loads Gmail labels and messages for a signed-in Google account, reading the local store first
 * and calling the Gmail API only when the store has nothing. Each public method wraps one private
 * worker in Observable.fromCallable, so nothing runs until subscription and any exception reaches
 * the subscriber as an error. The usual flow is getLabels, then getMails for bare message entries
 * of a label, then getMailDetails to fill in headers, snippet and read state in one batched
 * request, after which the results are saved locally. Each API call builds its own Gmail client
 * from the injected transport and JSON factory plus the given credential.
 */
package com.veldaren.rocketl.customcontent.email

import android.text.TextUtils

import com.google.api.client.googleapis.batch.BatchCallback
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpHeaders
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.veldaren.rocketl.customcontent.email.base.EmailContract

import io.reactivex.Observable

import java.io.IOException
import java.util.Collections

import timber.log.Timber

class EmailDataImpl(private val mLocalData: EmailDataLocal, private val httpTransport: HttpTransport, private val jacksonFactory: JacksonFactory) : EmailContract.EmailData {

    override fun setMailStatus(mail: Mail, isRead: Boolean): Observable<Mail> {
        // Only the local store's markEmailRead is called, and the same Mail instance is emitted
        // back.
        return Observable.fromCallable<Mail> {
            mLocalData.markEmailRead(mail, isRead)
            mail
        }
    }

    override fun getLabels(credential: GoogleAccountCredential): Observable<Collection<RMLabel>> {
        return Observable.fromCallable<Collection<RMLabel>> { fetchLabels(credential) }
    }

    override fun getMails(credential: GoogleAccountCredential, label: RMLabel, offset: Int): Observable<List<Mail>> {
        return Observable.fromCallable<List<Mail>> { fetchMessages(credential, label, offset) }
    }

    override fun getMailDetails(credential: GoogleAccountCredential, label: RMLabel, toFetch: List<Mail>): Observable<List<Mail>> {
        return Observable.fromCallable<List<Mail>> { fetchMessagesDetails(credential, label, toFetch) }
    }

    override fun getMail(id: String): Observable<Mail> {
        return Observable.fromCallable<Mail> {
            val email = mLocalData.getEmail(id)
            // An unknown id yields null, which RxJava 2's fromCallable reports to the subscriber
            // as an error rather than an empty stream.
            email?.toMail()
        }
    }

    override fun getTotalItemCount(credential: GoogleAccountCredential, label: RMLabel, offset: Int): Observable<Int> {
        // Counts come from the local store alone and never trigger an API call.
        return Observable.fromCallable<Int> { getTotalItemCountLocal(credential, label, offset) }
    }

    override fun getTotalUnreadCount(credential: GoogleAccountCredential, label: RMLabel): Observable<Int> {
        return Observable.fromCallable<Int> { getTotalUnreadCountLocal(credential, label) }
    }

    override fun getRawMailBody(credential: GoogleAccountCredential, id: String): Observable<String> {
        return Observable.fromCallable<String> { fetchRawMailBody(credential, id) }
    }

    private fun fetchRawMailBody(credential: GoogleAccountCredential, id: String): String {
        val gmail = Gmail.Builder(httpTransport, jacksonFactory, credential)
                .setApplicationName(APPLICATION_NAME)
                .build()

        val message: Message

        // "me" is the Gmail API alias for the credential's own account; format raw returns the
        // whole message as base64url text in the raw field instead of a parsed payload.
        message = gmail.users().messages().get("me", id).setFormat("raw").execute()
        return message.raw
    }

    @Throws(IOException::class)
    private fun fetchLabels(credential: GoogleAccountCredential): Collection<RMLabel> {

        val labelMap = LinkedHashMap<String, RMLabel>()
        val localLabels = mLocalData.getAllLabelsForAccount(credential.selectedAccountName)
        // Any stored label for the account wins outright, so the API is asked only when the cache
        // is empty.
        if (localLabels != null && !localLabels.isEmpty()) {
            for (l in localLabels) {
                val label = RMLabel()
                label.name = l.name
                label.id = l.id
                label.account = l.account
                // Keyed by label id, so a repeated id keeps one entry.
                labelMap.put(label.id, label)
            }
            return labelMap.values
        } else if (LOGD) Timber.d("Loading Labels")
        val execute = Gmail.Builder(httpTransport, jacksonFactory, credential)
                .setApplicationName(APPLICATION_NAME)
                .build().users().labels().list("me").execute()
        val apiLabels = execute.labels
        if (apiLabels != null) {
            // INBOX goes first when it is the left operand; all other pairs sort by name, and the
            // API's list is sorted in place.
            Collections.sort(apiLabels) { lhs, rhs ->
                if ("INBOX" == lhs.name) {
                    -1
                } else {
                    lhs.name.compareTo(rhs.name)
                }
            }
            if (LOGD) Timber.d("Labels Fetched: " + apiLabels.size)
            for (label in apiLabels) {
                // Labels with no visibility setting or labelShow are kept; any other visibility
                // value is dropped.
                if (label.labelListVisibility == null || label.labelListVisibility == "labelShow") {
                    // Example: CATEGORY_SOCIAL becomes SOCIAL and Inbox becomes INBOX; this
                    // display name is also what the local store uses to key messages and counts
                    // for the label.
                    val name = label.name.toUpperCase().replace("CATEGORY_".toRegex(), "")
                    val id = label.id
                    val l = RMLabel()
                    l.id = id
                    l.account = credential.selectedAccountName
                    l.name = name

                    labelMap.put(l.id, l)
                }
            }
            // Each kept label is saved so the next call returns from the cache.
            val resultLabels = ArrayList(labelMap.values)
            for (l in resultLabels) {
                mLocalData.saveLabel(l)
            }
            return resultLabels
        }
        // Reached only when the API sent no label list, so the map is still empty here.
        return ArrayList(labelMap.values)
    }

    private fun getTotalItemCountLocal(credential: GoogleAccountCredential, label: RMLabel, offset: Int): Int {
        return mLocalData.getTotalItemCount(offset, credential.selectedAccountName, label.name)
    }

    private fun getTotalUnreadCountLocal(credential: GoogleAccountCredential, label: RMLabel): Int {
        return mLocalData.getTotalUnreadCount(credential.selectedAccountName, label.name)
    }

    @Throws(IOException::class)
    private fun fetchMessages(credential: GoogleAccountCredential, label: RMLabel, offset: Int): List<Mail> {
        if (LOGD) Timber.d("Loading Messages")

        val localEmails = mLocalData.getAllEmailsForAccountLabel(offset, credential.selectedAccountName, label.name)

        // The offset only pages the local store; when that page is empty the API path runs without
        // it and returns the label's first API page.
        return if (localEmails.size <= 0) {
            fetchMessagesFromApi(credential, label)
        } else {
            val emails = ArrayList<Mail>()
            for (e in localEmails) {
                emails.add(e.toMail())
            }
            emails
        }
    }

    @Throws(IOException::class)
    private fun fetchMessagesFromApi(credential: GoogleAccountCredential, label: RMLabel?): List<Mail> {

        Timber.d("Fetching messages from API")

        val ids = ArrayList<String>()
        if (label == null) return ArrayList()

        val gmail = Gmail.Builder(httpTransport, jacksonFactory, credential)
                .setApplicationName(APPLICATION_NAME)
                .build()


        // Only the part of the id before the first pipe is sent: Label_7|x gives Label_7, and an
        // empty id splits to no parts, so an empty string is sent.
        val strings = label.id.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        ids.add(if (strings.size - 1 >= 0) strings[0] else "")

        val response = gmail.users()
                .messages().list("me").setLabelIds(ids).execute()

        // A label with no mail gives an empty list.
        val messages = response?.messages ?: ArrayList()
        val emails = ArrayList<Mail>()
        if (messages == null) return emails

        for (m in messages) {
            // List results hold only message and thread ids, so a bare entry is stored; null
            // returns are skipped, so the result can be shorter than the API page.
            val email = mLocalData.saveMessage(m, credential.selectedAccountName, label.name)
            if (email != null) emails.add(email.toMail())
        }

        return emails
    }

    @Throws(IOException::class)
    private fun fetchMessagesDetails(credential: GoogleAccountCredential, label: RMLabel, messages: List<Mail>): List<Mail> {
        val emails = ArrayList<Mail>()
        val gmail = Gmail.Builder(httpTransport, jacksonFactory, credential)
                .setApplicationName(APPLICATION_NAME)
                .build()
        // All detail requests go out together at execute; the callback runs once per queued
        // request and fills emails.
        val batch = gmail.batch()

        val callback = object : BatchCallback<Message, Exception> {
            @Throws(IOException::class)
            override fun onSuccess(m: Message, responseHeaders: HttpHeaders) {
                var subject = ""
                var from = ""
                var to = ""
                var messageID = ""
                var replyTo = ""
                var inReplyTo = ""

                Timber.d("Message " + (emails.size + 1) + " of " + messages.size)

                val payload = m.payload
                val headers = payload.headers
                for (h in headers) {
                    val name = h.name
                    if (name == null) continue
                    // Names must match exactly. To is taken only while nothing has been set, but
                    // Delivered-To always overwrites.
                    when (name) {
                        "Subject" -> subject = h.value
                        "From" -> from = h.value
                        "To" -> if (TextUtils.isEmpty(to)) to = h.value
                        "Delivered-To" -> to = h.value
                        "Message-Id" -> messageID = h.value
                        "Reply-To" -> replyTo = h.value
                        "In-Reply-To" -> inReplyTo = h.value
                    }
                }


                val mail = Mail()
                mail.id = m.id
                mail.threadId = m.threadId
                mail.headerMessageID = messageID
                mail.headerReplyTo = replyTo
                mail.headerInReplyTo = inReplyTo
                mail.to = credential.selectedAccountName
                mail.subject = subject
                // An empty From header falls back to the fixed text MIA.
                mail.from = if (from.length > 0) from else "MIA"
                mail.accountId = credential.selectedAccountName
                mail.label = label.name
                mail.timestamp = m.internalDate
                mail.snippet = m.snippet
                // historyId arrives as a BigInteger and is converted through its decimal text;
                // parseLong throws if it is outside the Long range.
                mail.historyId = java.lang.Long.parseLong(m.historyId.toString())
                // A message counts as read exactly when its label ids lack UNREAD.
                mail.read = !m.labelIds.contains("UNREAD")
                // Inserting at the front leaves the list in reverse of the order the callbacks
                // ran.
                emails.add(0, mail)
            }

            // Failed items are dropped, so the output can hold fewer mails than were requested.
            override fun onFailure(e: Exception, responseHeaders: HttpHeaders) {
                if (LOGD) Timber.d(e.toString())
            }
        }
        for (toFetch in messages) {
            if (LOGD) Timber.d("Mail ID: " + toFetch.id)
            // The request is only built here; the batch sends every queued request at execute.
            batch.queue<Message, Exception>(gmail.users()
                    .messages().get("me", toFetch.id).buildHttpRequest(),
                    Message::class.java, Exception::class.java, callback)
        }
        batch.execute()

        // Saved after the batch finishes, so only mails whose headers were parsed are stored.
        saveDetailsToRealm(emails)

        return emails
    }

    private fun saveDetailsToRealm(emails: List<Mail>) {
        for (m in emails) {
            mLocalData.saveEmail(m)
        }
    }

    companion object {

        private val TAG = EmailDataImpl::class.java.simpleName
        /**
         * Gates most debug logs; a few Timber calls log regardless.
         */
        val LOGD = false
        private val APPLICATION_NAME = "My Email Home"
    }
}
