/*
 * Posts incoming SMS and MMS alerts to the notification shade and groups them under one summary
 * notification. For an SMS, notifySMS sends a widget refresh broadcast, registers the alert
 * channel and looks up the thread. It then runs ML Kit entity extraction on the body and passes
 * the result to myNotify, which drops alerts for spam-listed or slept threads and posts the rest
 * two seconds later on the main looper. notifyMMS takes the same path without extraction or mute
 * checks, and loads any media part with Glide to use as the large icon. One
 * NotificationCompat.Builder is shared by every notification built here, and every instance's init
 * reassigns the file-level notificationManager.
 */
package com.veldaren.rocketl.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.mlkit.nl.entityextraction.Entity
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.customcontent.sms.boardnotification.MessageNotificationReceiver
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.mlkit.MLKitEntityExtraction
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils
import java.lang.reflect.Method
import java.util.Random
import timber.log.Timber

/**
 * Held at file level and reassigned by every MessengerNotificationManager init. All posting below
 * goes through it with safe calls, so nothing is posted while it is null.
 */
var notificationManager: NotificationManager? =
    null

/**
 * Builds and posts message notifications. The given context supplies resources, preferences,
 * receivers and the clipboard, while the chat and inbox pending intents use
 * LauncherApp.application.
 */
class MessengerNotificationManager(val context: Context) {
    /**
     * Group key set on every message alert and on the summary, so the system bundles the alerts
     * under the summary posted with id 0.
     */
    private val GROUP_KEY_SMS = "com.veldaren.SMS"
    /**
     * Created once in init on the incoming-message channel and reused by every builder method
     * below, so any value a method does not set is whatever an earlier build left on it.
     */
    private var alertBuilder: NotificationCompat.Builder
    /**
     * Assigned in init, so the extractor exists before notifySMS can run.
     */
    private lateinit var entityExtraction: MLKitEntityExtraction
    /**
     * Default shared preferences, read by myNotify for the spam set of thread ids.
     */
    private val prefs: SharedPreferences
    /**
     * Replaced with a newly registered receiver on each getSmsNotification call, through
     * initClickReceiver.
     */
    private lateinit var messageNotificationReceiver: MessageNotificationReceiver

    /**
     * Steps before the try always run, even for a blank body: the refresh broadcast, channel
     * creation, thread lookup, pending intent and notification id. The listener captures these
     * values, so the later asynchronous work uses the thread found now. Only the success callbacks
     * of both the model download and the annotation reach myNotify, so if either task fails,
     * nothing is posted from here.
     */
    fun notifySMS(msgFrom: String, msgBody: String, address: String, fromSecondNotification: Boolean) {
        Timber.i("Initializing SMS alert notification")

        // Implicit broadcast asking listeners of this action to refresh their UI. It is sent for
        // every message, before any mute filtering.
        val intnt = Intent()
        intnt.action = "contact.widget.refresh.ui"
        context.sendBroadcast(intnt)

        Timber.i("Creating SMS alert channel")
        // initAlertChannel may return null, and then no channel is created here.
        initAlertChannel()?.let {
            notificationManager?.createNotificationChannel(it)
        }

        val inboxData = SMSInboxDataImpl(context)

        // May be null when no thread matches the address. Later steps then use id 31526 and a chat
        // intent that carries a null thread extra.
        val thread: SMSThread? = inboxData.getThreadByAddress(address)

        val alertNotifPendingClick = getAlertNotifPendingClick(thread, fromSecondNotification)

        val notificationId = getNotificationId(thread)

        try {
            // A body that is empty or only whitespace ends the call without extraction or a
            // notification.
            if (msgBody.isBlank()) return

            // The model must be present before annotate runs, so annotation is chained inside the
            // download task's success listener.
            entityExtraction.entityExtractor.downloadModelIfNeeded().addOnSuccessListener {
                val params = entityExtraction.getEntityExtractionParams(msgBody)
                entityExtraction.entityExtractor.annotate(params)
                    .addOnSuccessListener { entityAnnotations ->
                        val extractedEntityData =
                            HashMap<Int, Pair<String?, Entity>>()

                        // Flattens all annotations into one map keyed by entity type. A later
                        // entity of the same type overwrites an earlier one, so with two matches
                        // of one type only the last one seen is kept.
                        for (entityAnnotation in entityAnnotations) {
                            val text: String = entityAnnotation.annotatedText
                            for (entity in entityAnnotation.entities) {
                                extractedEntityData[entity.type] = Pair(text, entity)
                            }
                        }

                        var url = ""
                        // The entry under key 10 becomes the url and the entry under key 8 becomes
                        // the code. An absent key leaves the value empty, which hides that button.
                        // Example: only a key-8 entry annotated as 123456 gives code "123456" and
                        // url "".
                        if (extractedEntityData.containsKey(10)) {
                            Timber.i("Find url ${extractedEntityData[10]?.first}")

                            url = extractedEntityData[10]?.first.toString()
                        }

                        var code = ""
                        if (extractedEntityData.containsKey(8)) {
                            Timber.i("Find phone ${extractedEntityData[8]?.first}")

                            code = extractedEntityData[8]?.first.toString()
                        }

                        // This callback also runs when no entities are found, so such a message
                        // still notifies, with both buttons hidden.
                        myNotify(
                            notificationId,
                            thread,
                            msgFrom,
                            msgBody,
                            address,
                            alertNotifPendingClick,
                            code,
                            url,
                            fromSecondNotification
                        )
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Applies the user's mute lists and, if the thread is not muted, posts the alert and the group
     * summary two seconds later on the main thread. The mute checks run before analytics, so a
     * muted thread is neither tracked nor shown.
     */
    fun myNotify(
        notificationId: Int,
        thread: SMSThread?,
        msgFrom: String,
        msgBody: String,
        address: String,
        pendingClickIntent: PendingIntent,
        code: String,
        url: String,
        fromSecondNotification: Boolean
    ) {
        Timber.i("Notifying User of SMS")

        // Stays true unless the thread id appears in the spam set or in the sleep list.
        var notifyUser = true

        // Thread ids the user marked as spam. A thread that is null has no id to match, so it is
        // never muted by this set.
        val blockedThread: Set<String>? =
            prefs.getStringSet("sms_inbox_spamed", emptySet())
        if (blockedThread != null && blockedThread.contains(thread?.id)) {
            notifyUser = false
        }

        // The sleep list is one string of thread ids joined by '#'. Only the whole string is
        // trimmed, so each id must match exactly. Example: "12#45" splits to 12 and 45 and mutes
        // threads 12 and 45. An empty or missing value skips the check.
        val sleptStr: String? =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sms_inbox_sleep", "")
        if (sleptStr != "") {
            val slept = sleptStr?.trim()?.split("#")
            Timber.i("sleptStr: $sleptStr")
            if (slept != null) {
                for (threadId in slept) {
                    Timber.i("sleptStr: $threadId")
                    if (thread?.id == threadId) notifyUser = false
                }
            }
        }

        // fromSecondNotification only selects which analytics event is tracked here; the
        // notification content does not depend on it.
        if (notifyUser) {
            if (fromSecondNotification) {
                Timber.i("fromSecondNotification reminder 2nd")
                Utils.trackEvent("messenger_fire_reminder_message_notification")
            } else {
                Timber.i("fromSecondNotification new message 1st")
                Utils.trackEvent("messenger_fire_new_message_notification")
            }
        } else {
            return
        }

        // Posting is deferred by 2000 ms on the main looper. The id, thread and pending intent
        // were fixed before the delay, so the delay does not change which chat the alert opens.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (notificationManager != null) {
                try {
                    // Posted under the thread's id, so a new message in the same thread replaces
                    // that thread's earlier alert rather than adding a second one.
                    notificationManager?.notify(
                        notificationId,
                        if (thread != null) getSmsNotification(
                            msgFrom,
                            msgBody,
                            thread,
                            address,
                            notificationId,
                            pendingClickIntent,
                            code,
                            url
                        ) else null
                    )

                    // The summary always uses id 0 with the shared group key, so reposting it
                    // updates the single summary in place.
                    notificationManager?.notify(
                        0,
                        getSummaryNotification(getSummaryNotificationPendingClick(thread))
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 2000)
    }

    /**
     * Takes the same setup steps as notifySMS but has no entity extraction and no spam or sleep
     * checks, and it looks up the thread by the sender string. Inside the delayed runnable, the
     * content depends on the part: a media URI is loaded as the large icon, a plain-text part
     * supplies the body, and otherwise the msgType string is shown.
     */
    fun notifyMMS(
        msgFrom: String,
        msgType: String,
        partUri: Uri?,
        textContent: String?,
        addresses: List<String>
    ) {
        Timber.i("Initializing MMS alert notification")

        val intnt = Intent()
        intnt.action = "contact.widget.refresh.ui"
        context.sendBroadcast(intnt)

        Timber.i("Creating MMS alert channel")
        val channel = initAlertChannel()
        notificationManager?.createNotificationChannel(
            channel
        )

        val inboxData = SMSInboxDataImpl(context)

        // MMS alerts are always treated as first notifications, never as reminders.
        val fromSecondNotification = false

        // The sender string serves both as the thread lookup key and, later, as the reply address.
        val thread: SMSThread? = inboxData.getThreadByAddress(msgFrom)

        val alertNotifPendingClick = getAlertNotifPendingClick(thread, fromSecondNotification)

        val notificationId = getNotificationId(thread)

        try {
            Timber.i("Notifying User of MMS")
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                if (partUri != null) {
                    // Glide loads through the application context, so the request is not tied to
                    // an activity's lifecycle. The alert is posted only when onResourceReady
                    // fires, and this branch does not repost the group summary.
                    Glide.with(context.applicationContext).asBitmap().load(partUri)
                        .into(object : SimpleTarget<Bitmap?>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap?>?
                            ) {
                                // Posted under the thread's id, so it replaces an earlier alert of
                                // the same thread.
                                if (notificationManager != null) {
                                    notificationManager?.notify(
                                        notificationId,
                                        getMmsNotification(
                                            msgFrom,
                                            msgType,
                                            resource,
                                            thread,
                                            addresses,
                                            notificationId,
                                            alertNotifPendingClick
                                        )
                                    )
                                }
                            }
                        })
                } else if (msgType == "Text - plain" && textContent != null) {
                    // Reached only when there is no part URI, msgType equals "Text - plain"
                    // exactly and the text is non-null. The text becomes the notification body.
                    if (notificationManager != null) {
                        notificationManager?.notify(
                            notificationId,
                            getMmsNotification(
                                msgFrom,
                                textContent,
                                null,
                                thread,
                                addresses,
                                notificationId,
                                alertNotifPendingClick
                            )
                        )

                        // The text branch and the fallback branch both repost the group summary
                        // under id 0.
                        notificationManager?.notify(
                            0,
                            getSummaryNotification(getSummaryNotificationPendingClick(thread))
                        )
                    }
                } else {
                    // Fallback with no media URI and no usable text: the msgType string itself is
                    // shown as the body.
                    if (notificationManager != null) {
                        notificationManager?.notify(
                            notificationId,
                            getMmsNotification(
                                msgFrom,
                                msgType,
                                null,
                                thread,
                                addresses,
                                notificationId,
                                alertNotifPendingClick
                            )
                        )

                        notificationManager?.notify(
                            0,
                            getSummaryNotification(getSummaryNotificationPendingClick(thread))
                        )
                    }
                }
            }, 2_000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recreating a channel with an existing id does not reset the user's settings for it, so this
     * can run on every message.
     */
    private fun initAlertChannel(): NotificationChannel? {
        return NotificationChannels.incomingMessageChannel()
    }

    /**
     * Each call takes a fresh request code from the shared counter, so alerts for different
     * threads keep separate PendingIntents. With a reused code, FLAG_UPDATE_CURRENT would
     * overwrite the thread extra of an earlier alert's intent. Example: the first call uses 31527
     * and the next uses 31528.
     */
    private fun getAlertNotifPendingClick(
        thread: SMSThread?,
        fromSecondNotification: Boolean
    ): PendingIntent {
        val intent = Intent(LauncherApp.application, SMSChatActivity::class.java)
        intent.putExtra("thread", thread)
        intent.putExtra("notification", true)
        intent.putExtra("notification_second", fromSecondNotification)
        return PendingIntent.getActivity(
            LauncherApp.application,
            REQUEST_CODE_MESSAGE_ALERT++,
            intent,
            if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Opens the launcher's inbox through a custom action. The thread argument is not used, and the
     * request code comes from the same counter as the chat intents.
     */
    private fun getSummaryNotificationPendingClick(
        thread: SMSThread?
    ): PendingIntent {
        val intent = Intent(LauncherApp.application, MainLauncher::class.java)
        intent.action = "com.zaldario.sms.action.VIEW_INBOX_FROM_CHAT"
        return PendingIntent.getActivity(
            LauncherApp.application,
            REQUEST_CODE_MESSAGE_ALERT++,
            intent,
            if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Uses the numeric thread id as the notification id, so each thread gets its own slot.
     * Example: "57" gives 57. A null thread, a null id, a non-numeric id such as "a7", or an id
     * too large for Int all give the shared slot 31526.
     */
    private fun getNotificationId(thread: SMSThread?): Int {
        return try {
            if (thread?.id != null) thread.id!!.toInt() else 31526
        } catch (e: NumberFormatException) {
            31526
        }
    }

    /**
     * Loads the contact photo through the content resolver. Any exception, such as a missing or
     * unreadable photo, makes it return null, so callers must handle a null avatar.
     */
    private fun getAvatarFromThread(thread: SMSThread): Bitmap? {
        try {
            val contactBitmap: Bitmap?
            contactBitmap = if (Uri.parse(thread.contactPhotoUri) != null) {
                MediaStore.Images.Media.getBitmap(
                    context.contentResolver,
                    Uri.parse(thread.contactPhotoUri)
                )
            } else {
                null
            }

            return contactBitmap
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Builds the SMS alert with an inline reply action, a custom layout showing sender and body,
     * and optional code and link buttons. Visibility is checked against the empty string only: ""
     * hides a button, and any other value, null included, shows it.
     */
    private fun getSmsNotification(
        msgFrom: String,
        msgBody: String,
        thread: SMSThread,
        address: String,
        notificationId: Int,
        alertNotifPendingClick: PendingIntent,
        verificationCode: String?,
        url: String?
    ): Notification {
        val KEY_TEXT_REPLY = "key_text_reply"
        val replyLabel = "Reply"
        val remoteInput = RemoteInput.Builder(KEY_TEXT_REPLY).run {
            setLabel(replyLabel)
            build()
        }

        // The reply intent carries the thread id, address and notification id, so its receiver has
        // what it needs to send the reply and clear this alert. Its requestCode extra 0 matches
        // its PendingIntent request code.
        val intent =
            Intent(context, GetMessageReceiver::class.java)
        intent.putExtra("threadId", thread.id)
        intent.putExtra("address", address)
        intent.putExtra("notificationId", notificationId)
        intent.putExtra(
            "requestCode",
            0
        )

        // Both broadcasts target the same receiver and differ only in extras, which do not make
        // PendingIntents distinct. The separate request codes 0 and 1 keep them apart.
        val intent1 =
            Intent(context, GetMessageReceiver::class.java)
        intent1.putExtra(
            "requestCode",
            1
        )
        intent1.putExtra("notificationId", notificationId)

        // On API 31 and later, FLAG_MUTABLE lets the system write the RemoteInput text into this
        // intent. FLAG_ONE_SHOT lets the intent fire only once.
        val replyPendingIntent: PendingIntent =
            PendingIntent.getBroadcast(
                context, 0,
                intent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ONE_SHOT
                else PendingIntent.FLAG_ONE_SHOT
            )

        val markAsRead =
            PendingIntent.getBroadcast(
                context, 1,
                intent1,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ONE_SHOT
                else PendingIntent.FLAG_ONE_SHOT
            )


        // Attaching the RemoteInput makes this an inline reply action. The typed text arrives in
        // the broadcast under key_text_reply.
        val action: NotificationCompat.Action =
            NotificationCompat.Action.Builder(R.drawable.ic_sms_send, replyLabel, replyPendingIntent)
                .addRemoteInput(remoteInput)
                .build()


        val markAsReadAction: NotificationCompat.Action =
            NotificationCompat.Action.Builder(
                R.drawable.ic_sms_send,
                "Mark as read",
                markAsRead
            )
                .build()

        // setOnlyAlertOnce keeps an update to an already shown notification with the same id from
        // sounding again. These settings stay on the shared builder for later builds.
        alertBuilder.setOnlyAlertOnce(true)
        alertBuilder.setOngoing(false)
        alertBuilder.setAutoCancel(true)
        alertBuilder.priority = Notification.PRIORITY_MAX
        alertBuilder.color = ContextCompat.getColor(context, R.color.notification_quick_reply_blue)

        alertBuilder.setSmallIcon(R.drawable.ic_stat_sms)
        // DecoratedCustomViewStyle keeps the system header and action row around the custom
        // RemoteViews set below.
        alertBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())

        alertBuilder.setContentTitle(msgFrom)
        alertBuilder.setContentText(msgBody)

        // The avatar is clipped to a circle. When no photo loads, this call sets no large icon.
        try {
            val largeIcon = LauncherUtils.getBitmapClippedCircle(getAvatarFromThread(thread))
            if (largeIcon != null) {
                alertBuilder.setLargeIcon(largeIcon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        alertBuilder.setContentIntent(alertNotifPendingClick)
        alertBuilder.setGroup(
            (GROUP_KEY_SMS)
        )
        // The system process inflates this layout from the app's package, so only RemoteViews
        // setters can change it. Sender and body are set again because the custom view replaces
        // the standard content area.
        val layout = RemoteViews(
            context.getPackageName(),
            R.layout.layout_custom_message_notification
        )
        layout.setTextViewText(R.id.custom_message_notification_msg_from, msgFrom)
        layout.setTextViewText(R.id.custom_message_notification_msg_body, msgBody)

        // In night mode the text is switched to light colours; in day mode the layout's own
        // colours stay.
        if (isDarkThemeOn()) {
            layout.setTextColor(
                R.id.custom_message_notification_msg_from,
                ContextCompat.getColor(context, R.color.cs_white)
            )
            layout.setTextColor(
                R.id.custom_message_notification_msg_body,
                ContextCompat.getColor(context, R.color.cs_whitish)
            )
        }

        if (verificationCode == "") {
            layout.setViewVisibility(
                R.id.custom_message_notification_verify_code,
                View.GONE
            )
        } else {
            layout.setViewVisibility(
                R.id.custom_message_notification_verify_code,
                View.VISIBLE
            )
        }
        if (url == "") {
            layout.setViewVisibility(
                R.id.custom_message_notification_url, View.GONE
            )
        } else {
            layout.setViewVisibility(
                R.id.custom_message_notification_url, View.VISIBLE
            )
        }
        // Each button gets its own broadcast tagged with its source and value. The receiver that
        // initClickReceiver registers listens for that action.
        layout.setOnClickPendingIntent(
            R.id.custom_message_notification_verify_code,
            getChildViewClickIntent("verify_code", verificationCode)
        )
        layout.setOnClickPendingIntent(
            R.id.custom_message_notification_url,
            getChildViewClickIntent("url", url)
        )
        alertBuilder.setContent(layout)
        alertBuilder.addAction(action)

        // Registers a receiver on each SMS build, before the notification is posted, so the code
        // and link buttons have a listener when tapped.
        initClickReceiver()

        return alertBuilder.build()
    }

    /**
     * Masks uiMode down to its night bits. Example: UI_MODE_NIGHT_YES combined with a type flag,
     * masked by UI_MODE_NIGHT_MASK, leaves UI_MODE_NIGHT_YES and returns true. UI_MODE_NIGHT_NO or
     * UI_MODE_NIGHT_UNDEFINED returns false.
     */
    private fun isDarkThemeOn(): Boolean {
        return context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }


    /**
     * Copies the value as a plain-text clip labelled "label". A null value copies nothing.
     */
    private fun copyToClipBoard(code: String?) {
        if (code != null) {
            val clipboard = context.getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("label", code)
            clipboard.setPrimaryClip(clip)
        }
    }

    /**
     * Code taps copy the value and then collapse the shade; link taps collapse first and then copy
     * the value. Each handler catches its own exceptions, so a failed copy or collapse is only
     * logged.
     */
    private fun initClickReceiver() {
        messageNotificationReceiver = MessageNotificationReceiver(object :
            MessageNotificationReceiver.MessageNotificationEvent {
            override fun onVerifyCodeClicked(value: String) {
                try {
                    Timber.i("initClick onVerifyCodeClicked")
                    copyToClipBoard(value)
                    Utils.trackEvent("messenger_verify_code_copied")

                    collapseStatusBar()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onUrlClicked(value: String) {
                try {
                    Timber.i("initClick onUrlClicked $value")
                    Utils.trackEvent("messenger_notification_url_click")

                    collapseStatusBar()
                    copyToClipBoard(value)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which matches the
        // package-scoped intents from getChildViewClickIntent.
        val intentFilter = IntentFilter("message_notification_filter")
        ContextCompat.registerReceiver(
            context,
            messageNotificationReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Closes the notification shade by reflection on the hidden StatusBarManager class: collapse
     * on API 16 and below, collapsePanels on later versions. It returns early when the service is
     * unavailable and logs any reflection failure.
     */
    fun collapseStatusBar() {
        val statusBarService: Any = context.getSystemService("statusbar") ?: return
        try {
            val statusbarManager = Class.forName("android.app.StatusBarManager")
            val collapse: Method = if (Build.VERSION.SDK_INT <= 16) {
                statusbarManager.getMethod("collapse")
            } else {
                statusbarManager.getMethod("collapsePanels")
            }
            collapse.setAccessible(true)
            collapse.invoke(statusBarService)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * setPackage keeps the broadcast inside this app. A random request code gives each
     * PendingIntent its own identity, so buttons on different alerts keep their own values instead
     * of sharing one cached intent.
     */
    private fun getChildViewClickIntent(source: String, value: String?): PendingIntent {
        val random = Random()
        val intent = Intent("message_notification_filter")
        intent.setPackage(context.packageName)
        intent.putExtra("message_notification_event_source", source)
        intent.putExtra("message_notification_event_source_value", value)
        context.sendBroadcast(intent)

        return PendingIntent.getBroadcast(
            context, random.nextInt(), intent,
            if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ONE_SHOT
            else PendingIntent.FLAG_ONE_SHOT
        )
    }

    /**
     * Builds an MMS alert with only a reply action. mediaBitmap becomes the large icon, and a null
     * value clears it.
     */
    private fun getMmsNotification(
        msgFrom: String,
        msgBody: String,
        mediaBitmap: Bitmap?,
        thread: SMSThread?,
        numbers: List<String>?,
        notificationId: Int,
        alertNotifPendingClick: PendingIntent
    ): Notification {
        val KEY_TEXT_REPLY = "key_text_reply"
        val replyLabel = "Reply"
        val remoteInput = RemoteInput.Builder(KEY_TEXT_REPLY).run {
            setLabel(replyLabel)
            build() // Build a RemoteInput for direct reply
        }

        // Uses request code 3, with a matching requestCode extra, which keeps it apart from the
        // SMS codes 0 and 1. The sender string is passed as the reply address.
        val intent =
            Intent(context, GetMessageReceiver::class.java)
        intent.putExtra("threadId", thread?.id)
        intent.putExtra("address", msgFrom)
        intent.putExtra("notificationId", notificationId)
        intent.putExtra(
            "requestCode",
            3
        )

        // Create a reply intent
        val replyPendingIntent: PendingIntent =
            PendingIntent.getBroadcast(
                context, 3,
                intent,
                if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ONE_SHOT
                else PendingIntent.FLAG_ONE_SHOT
            )

        // Create the reply action and add the remote input
        val action: NotificationCompat.Action =
            NotificationCompat.Action.Builder(R.drawable.ic_sms_send, replyLabel, replyPendingIntent)
                .addRemoteInput(remoteInput)
                .build()

        alertBuilder.setOnlyAlertOnce(true)
        alertBuilder.setOngoing(false)
        alertBuilder.setAutoCancel(true)
        alertBuilder.priority = Notification.PRIORITY_MAX
        alertBuilder.color = ContextCompat.getColor(context, R.color.notification_quick_reply_blue)

        alertBuilder.setSmallIcon(R.drawable.ic_stat_sms)
        alertBuilder.setLargeIcon(mediaBitmap)
        alertBuilder.setContentTitle(msgFrom)
        alertBuilder.setContentText(msgBody)
        alertBuilder.setContentIntent(alertNotifPendingClick)
        alertBuilder.setGroup(
            (GROUP_KEY_SMS)
        )
        alertBuilder.addAction(action)


        return alertBuilder.build()
    }

    /**
     * Only the icon, click intent, group and summary flag are set here; every other field is as
     * the shared builder last held it.
     */
    private fun getSummaryNotification(
        alertNotifPendingClick: PendingIntent
    ): Notification {

        alertBuilder.setSmallIcon(R.drawable.ic_stat_sms)
        alertBuilder.setContentIntent(alertNotifPendingClick)
        alertBuilder.setGroup(
            (GROUP_KEY_SMS)
        )
        // Marks this notification as the parent that bundles the grouped message alerts in the
        // shade.
        alertBuilder.setGroupSummary(true)

        return alertBuilder.build()
    }

    companion object {
        /**
         * Shared by all instances and incremented each time an activity PendingIntent is built. It
         * is not persisted, so it restarts at 31527 in each process.
         */
        private var REQUEST_CODE_MESSAGE_ALERT = 31527
    }

    /**
     * Sets up shared state before any notify call: the file-level manager, the builder on the
     * incoming-message channel, the extractor and the preferences. messageNotificationReceiver
     * stays uninitialized until initClickReceiver runs.
     */
    init {
        // Uses LauncherApp.application rather than the passed context. The cast is nullable, so a
        // missing service leaves the manager null and turns posting off.
        notificationManager =
            LauncherApp.application.getSystemService("notification") as NotificationManager?
        alertBuilder =
            NotificationCompat.Builder(context, NotificationChannels.INCOMING_MESSAGE_ID)
        entityExtraction = MLKitEntityExtraction()

        prefs = PreferenceManager.getDefaultSharedPreferences(context)
    }
}
