/*
 * Shows one conversation. The thread arrives as a parcelable extra, and its messages are read from
 * the system SMS store on an I/O thread, then handed to a simple adapter on the main thread.
 * Sending goes through the platform SMS manager. The message is written to the store here only
 * when this app is the default SMS app, and then the list is reloaded. Permissions are checked
 * before every read and every send.
 */
package com.veldaren.rocketl.customcontent.sms.chat

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.os.Bundle
import android.provider.Telephony
import android.telephony.SmsManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldaren.rocketl.base.RxActivity
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.inbox.unreadMarkSet
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.customcontent.sms.model.SmsMessage
import com.veldaren.rocketl.customcontent.sms.smsutils.MessagesProviderUtils
import com.veldaren.rocketl.util.Utils
import com.zaldario.sms.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * The conversation of one thread (extra "thread"): its text messages, oldest first, and a reply
 * field. Opening it marks the thread read; the result tells the inbox to reload.
 */
class SMSChatActivity : RxActivity() {

    private lateinit var messagesView: RecyclerView
    private lateinit var input: EditText
    /**
     * Created with the activity so it can be attached before any data arrives; each load replaces
     * its whole list.
     */
    private val adapter = MessagesAdapter()
    private var thread: SMSThread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_chat)
        thread = intent.getParcelableExtra("thread")
        val chatThread = thread
        // Without a thread there is nothing to show or send to, so the screen closes before any
        // view is set up.
        if (chatThread == null) {
            finish()
            return
        }
        // The title falls back in order: contact name, then the recipients joined with ", ", then
        // the raw address.
        findViewById<TextView>(R.id.chat_title).text = chatThread.contactName
            ?: chatThread.chatRecipients?.joinToString(", ")
            ?: chatThread.address
        messagesView = findViewById(R.id.chat_messages)
        // stackFromEnd makes a short conversation sit at the bottom, next to the input, as in a
        // chat.
        messagesView.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        messagesView.adapter = adapter
        input = findViewById(R.id.chat_input)
        findViewById<Button>(R.id.chat_send).setOnClickListener { sendMessage() }

        // Clears the unread mark both in memory and in the store, and only when the thread has an
        // id.
        chatThread.id?.let {
            unreadMarkSet.remove(it)
            SMSInboxDataImpl(this).updateReadState(it)
        }
        // The result is set up front, so leaving the screen at any point tells the caller to
        // reload.
        setResult(Activity.RESULT_OK)
        // The optional "searched_message" extra is a message id to scroll to instead of the newest
        // message.
        loadMessages(intent.getStringExtra("searched_message"))
    }

    private fun loadMessages(searchedMessageId: String?) {
        // Without a thread id there is nothing to query.
        val threadId = thread?.id ?: return
        // The query runs off the main thread. The subscription is passed to addDisposable, and
        // errors are only logged.
        addDisposable(Observable.fromCallable { readMessages(threadId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ messages ->
                adapter.messages = messages
                adapter.notifyDataSetChanged()
                val searched = messages.indexOfFirst { it.id == searchedMessageId }
                // Jumps to the searched message if it is found, otherwise to the last one; for
                // example, with 10 messages and no match, position 9.
                messagesView.scrollToPosition(if (searched >= 0) searched else messages.size - 1)
            }, { Timber.e(it) }))
    }

    private fun readMessages(threadId: String): List<SmsMessage> {
        val messages = ArrayList<SmsMessage>()
        // Lacking either READ_SMS or SEND_SMS, it returns an empty list instead of querying, so
        // the conversation shows no messages.
        if (!EasyPermissions.hasPermissions(this, *SMS_CHAT_PERMS)) {
            return messages
        }
        val utils = MessagesProviderUtils(this)
        // Filters by thread id through a placeholder and sorts by date ascending, so the oldest
        // message comes first. A null cursor leaves the list empty, and use closes the cursor.
        contentResolver.query(Telephony.Sms.CONTENT_URI, null, "thread_id = ?", arrayOf(threadId), "date ASC")?.use { cursor ->
            while (cursor.moveToNext()) {
                messages.add(utils.parseSmsMessage(cursor))
            }
        }
        return messages
    }

    private fun sendMessage() {
        val text = input.text.toString().trim()
        val address = thread?.address
        // Blank text after trimming, or a thread without an address, does nothing and leaves the
        // input as it is.
        if (TextUtils.isEmpty(text) || address == null) {
            return
        }
        // Asks for the permission and stops; the typed text stays in the field.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.SEND_SMS)) {
            EasyPermissions.requestPermissions(this, getString(R.string.sms_chat_send_permission), SEND_REQUEST_CODE, Manifest.permission.SEND_SMS)
            return
        }
        try {
            // Null service centre and null pending intents mean no sent or delivery callbacks come
            // back here.
            SmsManager.getDefault().sendTextMessage(address, null, text, null, null)
            // The default SMS app writes its own sent messages; for any other app the system does.
            if (packageName == Telephony.Sms.getDefaultSmsPackage(this)) {
                val values = ContentValues()
                values.put(Telephony.Sms.ADDRESS, address)
                values.put(Telephony.Sms.BODY, text)
                values.put(Telephony.Sms.DATE, System.currentTimeMillis())
                // Stored as already read, so the user's own message never counts as unread.
                values.put(Telephony.Sms.READ, 1)
                values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT)
                // Links the row to this conversation so the thread query above finds it.
                values.put(Telephony.Sms.THREAD_ID, thread?.id)
                contentResolver.insert(Telephony.Sms.Sent.CONTENT_URI, values)
            }
            Utils.trackEvent("sms_message_sent", "chat")
            input.setText("")
            // Reloads from the store, so the sent message shows only if a row was written for it.
            loadMessages(null)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.MessageHolder>() {
        var messages: List<SmsMessage> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sms_chat_message, parent, false)
            return MessageHolder(view)
        }

        override fun onBindViewHolder(holder: MessageHolder, position: Int) {
            val message = messages[position]
            holder.body.text = message.body
            // Only the "sent" folder goes to the right side; every other folder is drawn as
            // received.
            val sent = message.folderName == "sent"
            (holder.body.layoutParams as FrameLayout.LayoutParams).gravity = if (sent) Gravity.END else Gravity.START
            holder.body.setBackgroundResource(if (sent) R.drawable.bg_chat_bubble_sent else R.drawable.bg_chat_bubble_received)
        }

        override fun getItemCount(): Int = messages.size

        class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
            val body: TextView = view.findViewById(R.id.chat_message_body)
        }
    }

    companion object {
        private const val SEND_REQUEST_CODE = 243

        /**
         * JvmField exposes the array as a plain static field to Java callers.
         */
        @JvmField
        val SMS_CHAT_PERMS = arrayOf(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS)
    }
}
