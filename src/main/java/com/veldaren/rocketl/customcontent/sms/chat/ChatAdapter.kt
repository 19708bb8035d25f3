/*
 * Renders a paged chat conversation of SMS and MMS messages, one bubble per item, inside a
 * RecyclerView. Each bind resets the holder's optional views, then fills in attachments, then the
 * body text, reaction handling, entity action buttons, the timestamp, sent or received styling
 * with an avatar, and finally the day divider. Attachments run before the body logic because an
 * MMS text part writes into the body view and the media flag decides whether reactions and entity
 * actions apply. Entity detection runs asynchronously through the ML Kit extractor, and its
 * callbacks fill in up to two action buttons and underline the matched text. The hosting Context
 * must implement ChatAdapterListener, which receives long presses.
 */
package com.veldaren.rocketl.customcontent.sms.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.provider.CalendarContract
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.github.abdularis.civ.AvatarImageView
import com.google.gson.Gson
import com.google.mlkit.nl.entityextraction.Entity
import com.google.mlkit.nl.entityextraction.EntityAnnotation
import com.google.mlkit.nl.entityextraction.EntityExtractionParams
import com.zaldario.sms.R
import com.veldaren.rocketl.R.id
import com.veldaren.rocketl.customcontent.sms.Transaction
import com.veldaren.rocketl.customcontent.sms.customizetheme.CustomThemeUtility
import com.veldaren.rocketl.customcontent.sms.mlkit.MLKitEntityExtraction
import com.veldaren.rocketl.customcontent.sms.model.Message
import com.veldaren.rocketl.customcontent.sms.model.MmsMessage
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.customcontent.sms.model.SmsMessage
import com.veldaren.rocketl.util.Utils
import com.veldaren.rocketl.views.RoundCornersImageView
import com.veldaren.rocketl.views.contacts.FullScreenContactView
import com.veldaren.rocketl.views.gallery.FullScreenGalleryActivity

import ezvcard.Ezvcard
import ezvcard.property.Address
import ezvcard.property.Email
import ezvcard.property.Telephone

import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.jvm.internal.Ref

/**
 * PagedListAdapter over Message items, diffed by messageDifferentiator. The Context is used for
 * inflation, image loading, theming lookups and starting activities, and it must also implement
 * ChatAdapterListener, because bindMessage casts it on every bind.
 */
class ChatAdapter(val context: Context) : PagedListAdapter<Message, ChatAdapter.SMSHolder>(messageDifferentiator) {
    /**
     * Set from the context at the start of every bindMessage, so long-press handlers always find
     * it non-null once a bind has run.
     */
    private var mListener: ChatAdapterListener? = null
    /**
     * Assigned in onCreateViewHolder, so it is ready before any bind can reach bindMessageEntity.
     */
    private lateinit var entityExtraction: MLKitEntityExtraction
    /**
     * When non-null, its contact name, address and photo take precedence over each message's own
     * fields while binding.
     */
    var thread: SMSThread? = null
        private set
    /**
     * Created lazily on the first avatar that has a photo URI, then reused for every later avatar.
     */
    private var transformation: CircleCrop? = null
    /**
     * Built once from the crop transform; each bind then replaces only its error and fallback
     * drawables with the current letter or tinted avatar.
     */
    private var options: RequestOptions? = null
    /**
     * Round, borderless letter-drawable builder shared by every received message that has a thread
     * name.
     */
    private val builder = TextDrawable.builder().beginConfig().withBorder(0).endConfig().round()
    /**
     * Formats are pinned to Locale.US so AM/PM markers and month abbreviations read the same on
     * every device locale.
     */
    private val datetimeSdf = SimpleDateFormat("h:mm aa", Locale.US)
    private val datetime24 = SimpleDateFormat("HH:mm", Locale.US)
    /**
     * Used by the day divider for dates that are neither today nor yesterday, for example "Mar 05,
     * 2021".
     */
    private val dateSdf = SimpleDateFormat("MMM dd, yyyy", Locale.US)
    private val datetimeSdf2 = SimpleDateFormat("hh:mm aa", Locale.US)
    private val datetime242 = SimpleDateFormat("HH:mm", Locale.US)
    /**
     * The material palette picks a color from the key passed in, so the same name or address gets
     * the same avatar color on each bind.
     */
    private val colorGenerator = ColorGenerator.MATERIAL
    private val glide = Glide.with(context)
    /**
     * Used only by deleteMsg, which picks the SMS or MMS delete call.
     */
    private val transaction = Transaction(context)
    /**
     * Compared with the bound position to set the body's selected state, and passed to
     * notifyItemChanged on long press.
     */
    private val selectedPos = RecyclerView.NO_POSITION
    /**
     * Passed as the gallery title when an image attachment is opened full screen.
     */
    private var toolbarName: String? = null

    companion object {
        /**
         * Stored in the companion, so setTimeShowFlag changes timestamp visibility for every
         * ChatAdapter instance at once and only takes effect on views bound afterwards.
         */
        private var isTimeShowFlag = true
        fun setTimeShowFlag(flag: Boolean) {
            isTimeShowFlag = flag
        }

        /**
         * Diff callback handed to the PagedListAdapter constructor; it matches items by id alone.
         */
        private val messageDifferentiator =
                object : DiffUtil.ItemCallback<Message>() {
                    override fun areItemsTheSame(
                            oldMessage: Message,
                            newMessage: Message
                    ): Boolean {
                        // Two items are the same row when their ids are equal, whatever their
                        // other fields hold.
                        return oldMessage.id == newMessage.id
                    }

                    override fun areContentsTheSame(
                            oldMessage: Message,
                            newMessage: Message
                    ): Boolean {
                        // Uses the same id check as areItemsTheSame, so two items with equal ids
                        // are reported as unchanged and are not rebound by the diff.
                        return oldMessage.id == newMessage.id
                    }
                }

        /**
         * Click handler for the first action button when the detected entity is a date and time;
         * it only forwards to addCalendarEventFirst with the same arguments.
         */
        private fun onAddToCalendarClick(
            adapter: ChatAdapter,
            two2: Ref.ObjectRef<EntityTypes>,
            isSentMessage: Boolean,
            l: Long,
            threadName: String?,
            view: View
        ) {
            addCalendarEventFirst(adapter, two2, isSentMessage, l, threadName, view)
        }

        /**
         * Reports the click as a "first" placement, then opens the calendar insert screen for the
         * given start time, l in epoch milliseconds.
         */
        private fun addCalendarEventFirst(
            adapter: ChatAdapter,
            two2: Ref.ObjectRef<EntityTypes>,
            isSentMessage: Boolean,
            l: Long,
            threadName: String?,
            view: View
        ) {
            // The Ref is read when the click happens, not when the listener was attached, so the
            // entity type seen here is whatever bindMessageEntity last stored in it.
            val entity1 = two2.element
            adapter.trackEntityClick(entity1, "first", isSentMessage)
            try {
                // A failure either building the intent or starting the activity, such as no app
                // handling calendar inserts, is caught and shown as a short toast instead of
                // crashing.
                val calendarIntent = adapter.getCalendarIntent(l, threadName)
                adapter.context.startActivity(calendarIntent)
            } catch (ex: Exception) {
                Toast.makeText(adapter.context, "Unable to add to calendar", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only stored here; bindAttachments reads it when an image is opened in the full-screen
     * gallery.
     */
    fun setToolbarName(toolbarName: String) {
        this.toolbarName = toolbarName
    }

    /**
     * Inflates one message row and hides its video overlay. A new extractor wrapper is assigned on
     * every call, replacing the one in the shared field.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SMSHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_sms_thread_message, viewGroup, false)
        val mediaPlay = view.findViewById<ImageView>(id.sms_thread_video_overlay)
        mediaPlay.visibility = View.GONE
        // The instance is not kept; the call only runs the CustomThemeUtility constructor with
        // this context before the static theme getters are used in bindMessage.
        CustomThemeUtility(context)
        entityExtraction = MLKitEntityExtraction()
        return SMSHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Discarded messages stay in the list but collapse to a hidden zero-size row; all others get
     * full-width, wrap-content params and are bound normally.
     */
    override fun onBindViewHolder(holder: SMSHolder, position: Int) {
        val message = getItem(position)
        if (message != null && message.isDiscarded) {
            holder.itemView.visibility = View.GONE
            // Visibility alone would leave the old layout params on the recycled view, so
            // zero-by-zero params are set as well to stop the hidden row taking up space.
            holder.itemView.layoutParams = LinearLayout.LayoutParams(0, 0)
        } else {
            holder.itemView.visibility = View.VISIBLE
            // Params are reset on every visible bind because this holder may last have shown a
            // discarded message with zero-size params.
            holder.itemView.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            bindMessage(holder, position)
        }
    }

    /**
     * Fills a holder in a fixed order: attachments, body and its reaction and entity handling,
     * click listeners, timestamp, sent or received styling with avatar, then the day divider. The
     * divider step may return early, so anything added after it does not always run.
     */
    private fun bindMessage(
            holder: SMSHolder,
            position: Int
    ) {
        // Cleared first because the holder may be recycled from a video message; bindAttachments
        // turns it back on only for video parts.
        holder.mediaPlay.visibility = View.GONE
        // Throws ClassCastException if the adapter was created with a Context that does not
        // implement ChatAdapterListener.
        mListener = context as ChatAdapterListener
        // A null item, such as a paging placeholder, leaves the holder as it was.
        val message = getItem(position) ?: return
        var threadName = message.contactName
        var address = message.address
        var photoUri = message.contactPhotoUri
        // Thread-level contact details replace the per-message ones, so every bubble in a thread
        // shows the same name and avatar.
        if (this.thread != null) {
            threadName = this.thread!!.contactName
            address = this.thread!!.address
            photoUri = this.thread!!.contactPhotoUri
        }
        // attachment
        val hasAttachments = if (message is MmsMessage) {
            // Any exception while binding attachments is printed and the message is treated as
            // having no media, so a bad part still leaves the text and entity logic running.
            try {
                bindAttachments(message, holder)
            } catch (ex: Exception) {
                ex.printStackTrace()
                false
            }
        } else {
            // Plain SMS never shows a contact card, so the card from a recycled MMS row is hidden
            // here.
            holder.contactCard.visibility = View.GONE
            false
        }

        // body
        message.body?.let {
            // A null body leaves the text alone; for MMS the text part may already have set it
            // inside bindAttachments.
            holder.bodyTv.text = it
        }

        // Action buttons and reaction badges are hidden before the asynchronous entity work and
        // the reaction step decide whether to show them again.
        holder.chatActionsView.visibility = View.GONE
        holder.chatActionA.visibility = View.GONE
        holder.chatActionB.visibility = View.GONE
        holder.chatEmojiImageReactionLeft.visibility = View.GONE
        holder.chatEmojiImageReactionRight.visibility = View.GONE

        // The message layout shows only when the body view has text, which covers both the SMS
        // body and an MMS text part set earlier.
        holder.messageLayout?.visibility = if (holder.bodyTv.text != null && holder.bodyTv.text.isNotEmpty()) {
            // Must run before bindMessageEntity because it may rewrite the body text, replacing a
            // leading reaction verb with a symbol, and entity detection reads the text from the
            // view.
            checkMessageForOnlyReaction(holder, message.threadId)
            // hasAttachments is passed as hasMedia, so bubbles with image, video, contact or
            // unknown parts get no entity actions; "sent" in folderName marks an outgoing bubble.
            bindMessageEntity(holder, threadName, hasAttachments, position, message.folderName == "sent", message.threadId)
            val reaction = message.reaction
            if (reaction != null) {
                // Reaction badges only appear for messages whose reaction field is set; the same
                // media flag hides them on attachment bubbles.
                bindMessageReaction(holder, reaction, hasAttachments, message.folderName == "sent", message.threadId)
            }
            holder.bodyTv.visibility = View.VISIBLE
            View.VISIBLE
        } else {
            holder.bodyTv.visibility = View.GONE
            View.GONE
        }


        // Tapping the body toggles the timestamp with a fade in or fade out, overriding the global
        // visibility flag for this row until its next bind.
        holder.bodyTv.setOnClickListener {
            if (holder.tsTv.visibility == View.GONE) {
                holder.tsTv.visibility = View.VISIBLE
                val animation1 = AnimationUtils.loadAnimation(context, R.anim.fadein)
                holder.tsTv.startAnimation(animation1)
            } else {
                holder.tsTv.visibility = View.GONE
                val animation = AnimationUtils.loadAnimation(context, R.anim.fadeout)
                holder.tsTv.startAnimation(animation)
            }
        }

        // Selected only when the bound position equals selectedPos.
        holder.bodyTv.setSelected(selectedPos == position)
        // Long press hands the message to the listener and returns true so the click listener does
        // not also fire.
        holder.bodyTv.setOnLongClickListener { v ->
            mListener!!.onLongPressedMsg(message)
            notifyItemChanged(selectedPos)
            true
        }

        // Applies the shared flag first; the sent-state branch below can still force the timestamp
        // visible or hidden.
        if (isTimeShowFlag) {
            holder.tsTv.visibility = View.VISIBLE
        } else {
            holder.tsTv.visibility = View.GONE
        }

        // Messages still sending show a progress spinner and no time; once sent, the time appears
        // and the spinner hides.
        if (message.isSentState) {
            val calendar = Calendar.getInstance()
            val nowMillis = calendar.timeInMillis
            val dayNow = calendar.get(Calendar.DAY_OF_YEAR)
            val yearNow = calendar.get(Calendar.YEAR)
            val ts = message.time
            ts?.let {
                val timestamp = Date(it)
                calendar.time = timestamp
                // Anything sent within the last 60,000 ms shows the "now" string. For example, a
                // message sent 30 seconds ago shows it, while one sent 5 minutes earlier at 15:07
                // shows "3:07 PM", or "15:07" when the device uses a 24-hour clock.
                if (nowMillis - it <= 60 * 1000) {
                    holder.tsTv.setText(R.string.now)
                    holder.tsTv.visibility = View.VISIBLE
                } else {
                    // Follows the device's 12 or 24 hour setting each time a row is bound.
                    if (DateFormat.is24HourFormat(context)) {
                        holder.tsTv.text = datetime24.format(timestamp)
                    } else {
                        holder.tsTv.text = datetimeSdf.format(timestamp)
                    }
                }
                // The spinner hides only when a time is present; a sent message with a null time
                // keeps whatever spinner state the recycled holder had.
                holder.progressBar.visibility = View.GONE
            }
        } else {
            // This hides the timestamp even when isTimeShowFlag is on.
            holder.tsTv.visibility = View.GONE
            holder.progressBar.visibility = View.VISIBLE
        }

        // bubble alignment and colors
        val isSent = message.folderName == "sent"
        // Font and size come from the current theme selection, so every bind picks up theme
        // changes without rebuilding the adapter.
        val currentFont = CustomThemeUtility.getCurrentFont()
        val type = ResourcesCompat.getFont(context, currentFont.fontId)
        val currentSize = CustomThemeUtility.getCurrentSize()
        val fontSize = currentSize.fontSize.toFloat()
        // Sent and received bubbles differ in gravity, background drawable, text color and avatar
        // visibility; the font, size and black timestamp color are the same for both.
        if (isSent) {
            // This single params object is assigned to the container, body, timestamp, message
            // layout and actions view, so the topMargin set below lands on all of them.
            val params = holder.container.layoutParams as LinearLayout.LayoutParams
            params.gravity = Gravity.END
            holder.container.layoutParams = params
            holder.bodyTv.setBackgroundResource(R.drawable.sms_msg_sent)
            val currentSentTextColor = CustomThemeUtility.getCurrentSentTextColor()
            val textColor = ContextCompat.getColor(context, currentSentTextColor.colorId)
            val iconColorList = ColorStateList.valueOf(textColor)
            holder.bodyTv.setTextColor(iconColorList)
            holder.bodyTv.setLinkTextColor(iconColorList)
            holder.bodyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
            holder.bodyTv.setTypeface(type)
            holder.bodyTv.layoutParams = params
            holder.tsTv.setTextColor(Color.BLACK)
            holder.tsTv.layoutParams = params
            holder.avatarIv.visibility = View.GONE
            holder.nameTv.visibility = View.GONE
            holder.messageLayout.layoutParams = params
            params.topMargin = 20
            holder.chatActionsView.layoutParams  = params

        } else {
            // Mirrors the sent branch with start gravity, the received drawable and the received
            // text color, and also shows the sender name and avatar.
            val params = holder.container.layoutParams as LinearLayout.LayoutParams
            params.gravity = Gravity.START
            holder.container.layoutParams = params
            holder.bodyTv.setBackgroundResource(R.drawable.sms_msg_received)
            val currentReceivedTextColor = CustomThemeUtility.getCurrentReceivedTextColor()
            val textColor1 = ContextCompat.getColor(context, currentReceivedTextColor.colorId)
            val textColorList1 = ColorStateList.valueOf(textColor1)
            holder.bodyTv.setTextColor(textColorList1)
            holder.bodyTv.setLinkTextColor(textColorList1)
            holder.bodyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
            holder.bodyTv.setTypeface(type)
            holder.bodyTv.layoutParams = params
            holder.messageLayout.layoutParams = params
            holder.tsTv.setTextColor(Color.BLACK)
            // The name label uses the message's own contact name, falling back to its raw address,
            // even when a thread is set.
            holder.nameTv.text = message.contactName ?: message.address
            holder.nameTv.visibility = View.VISIBLE
            params.topMargin = 20
            holder.chatActionsView.layoutParams  = params

            // With a contact name, the avatar is a letter tile; without one, it is a generic
            // person drawable tinted by address.
            if (threadName != null) {
                // The first character of the name, upper-cased, for example "Maria" gives "M".
                val firstLetter = threadName.substring(0, 1).toUpperCase()
                // The tile color is derived from the full name, so the same contact keeps the same
                // color across rows.
                val thumbnail: TextDrawable = builder.build(firstLetter, colorGenerator?.getColor(threadName) ?: 0x333333)
                // No photo URI means the letter tile is shown directly; otherwise Glide loads the
                // photo and falls back to the tile on error or a null model.
                if (TextUtils.isEmpty(photoUri)) {
                    holder.avatarIv.setImageDrawable(thumbnail)
                } else {
                    if (transformation == null) {
                        transformation = CircleCrop()
                    }
                    if (options == null) {
                        options = RequestOptions().centerCrop().transform(transformation!!)
                    }
                    // Error and fallback are replaced on each bind so a failing photo shows this
                    // contact's tile and not the previous row's.
                    options = options!!.error(thumbnail).fallback(thumbnail)
                    glide
                        .load(Uri.parse(photoUri!!))
                        .apply(options!!)
                        .into(holder.avatarIv)
                }
            } else {
                // mutate gives this row its own drawable state, so tinting it does not recolor the
                // same resource used by other rows.
                val roundDrawable =
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.bg_sms_person_chat
                    )!!
                    .mutate()
                // MULTIPLY blends the tint into the drawable's own colors instead of replacing
                // them.
                DrawableCompat.setTintMode(
                    roundDrawable,
                    PorterDuff.Mode.MULTIPLY
                )
                // The tint is keyed by address, using an empty key when the address is null.
                DrawableCompat.setTint(
                    roundDrawable,
                    colorGenerator?.getColor(address ?: "") ?: 0x333333
                )
                if (TextUtils.isEmpty(photoUri)) {
                    holder.avatarIv.setImageDrawable(roundDrawable)
                } else {
                    if (transformation == null) {
                        transformation = CircleCrop()
                    }
                    if (options == null) {
                        options = RequestOptions().centerCrop().transform(transformation!!)
                    }
                    options = options!!.error(roundDrawable).fallback(roundDrawable)
                    glide
                        .load(Uri.parse(photoUri.toString()))
                        .apply(options!!)
                        .into(holder.avatarIv)
                }
            }
            // Sent bubbles hide the avatar in their branch; received ones always show it, either
            // as a photo or as a generated drawable.
            holder.avatarIv.visibility = View.VISIBLE
        }

        // divisor day
        if (position < itemCount - 2) {
            // Only positions below itemCount - 2 compare themselves with the next item; with 10
            // items, positions 0 to 7 can show a divider and positions 8 and 9 never do.
            val current = getItem(position)
            val next = getItem(position + 1)
            // Both neighbours are assumed non-null with non-null times here; a placeholder or a
            // missing time throws from the !! checks.
            val curTsLong = current!!.time
            val curTs =
                if (curTsLong == null) null
                else
                    java.util.Date(
                        curTsLong
                    )
            val curCal = Calendar.getInstance()
            // Day of year together with year identifies a calendar day, so 31 Dec and 1 Jan of the
            // next year count as different days.
            curCal.time = curTs!!
            val curDay = curCal[Calendar.DAY_OF_YEAR]
            val curYear = curCal[Calendar.YEAR]
            val nextTsLong = next!!.time
            val nextTs =
                if (nextTsLong == null) null
                else
                    java.util.Date(
                        nextTsLong
                    )
            val nextCal = Calendar.getInstance()
            nextCal.time = nextTs!!
            val nextDay = nextCal[Calendar.DAY_OF_YEAR]
            val nextYear = nextCal[Calendar.YEAR]
            val todayCal = Calendar.getInstance()
            val todayDay = todayCal[Calendar.DAY_OF_YEAR]
            val todayYear = todayCal[Calendar.YEAR]
            val yesterdayCal = Calendar.getInstance()
            // Subtracting one day from now gives yesterday's day and year, including across a year
            // boundary.
            yesterdayCal.add(Calendar.DAY_OF_MONTH, -1)
            val yesterdayDay = yesterdayCal[Calendar.DAY_OF_YEAR]
            val yesterdayYear = yesterdayCal[Calendar.YEAR]
            // Same day as the next item hides the divider and returns, which ends bindMessage
            // because this is its last step.
            if (nextDay == curDay && nextYear == curYear) {
                holder.divisorContainer.visibility = View.GONE
                return
            }
            // A divider shows where the next item falls on a different day, labelled with this
            // item's own day.
            holder.divisorContainer.visibility = View.VISIBLE
            if (curDay == todayDay && curYear == todayYear) {
                holder.divisorTv.text = "Today"
            } else if (curDay == yesterdayDay && curYear == yesterdayYear) {
                holder.divisorTv.text = "Yesterday"
            } else {
                // Older days show the full date from dateSdf, for example "Jan 09, 2022"; today
                // and yesterday use fixed words.
                holder.divisorTv.text = dateSdf.format(curTs)
            }
        } else {
            // Rows at the last two positions always have their divider hidden.
            holder.divisorContainer.visibility = View.GONE
        }
    }

    /**
     * bindAttachments appends image views to the attachment container, so they are removed here;
     * otherwise a reused holder would show the previous message's media.
     */
    override fun onViewRecycled(holder: SMSHolder) {
        super.onViewRecycled(holder)
        // remove previous attachments
        holder.container.findViewById<LinearLayout>(id.smsChatAttachmentContainer)
            .removeAllViews()
        // Cleared so a recycled MMS row with no text part does not keep the previous body, which
        // bindMessage only overwrites when a body is present.
        holder.bodyTv.text = ""
        holder.mediaPlay.visibility = View.GONE
    }

    /**
     * Walks every MMS part, writing text into the body view, adding image and video thumbnails, or
     * building a contact card from a vCard. It returns true when any part was media, a contact, or
     * an unknown type; a text-only message returns false.
     */
    private fun bindAttachments(
            message: MmsMessage,
            holder: SMSHolder
    ): Boolean {
        // hasText is also set by media and unknown parts; it is only read to decide whether the
        // contact card stays visible at the end.
        var hasMedia = false
        var hasText = false
        var hasContact = false

        // parts
        val parts = message.content

        // Transient state is raised before the loop and cleared at the end of each part's
        // iteration.
        holder.container.setHasTransientState(true)
        // Parts are applied in their stored order; if there are several text parts, the last one
        // ends up in the body view.
        for (part in parts) {
            // A fresh thumbnail view is built for every part, including text and contact parts,
            // where it is never added to the layout.
            val view = RoundCornersImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            val imageHeight =
                context
                    .resources
                    .getDimensionPixelSize(R.dimen.message_attachment_height)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight)
            params.bottomMargin = 8
            view.layoutParams = params

            // Text parts only set the body when their data is a String; other data types leave the
            // body as it was.
            if (part.type.isText) {
                hasText = true
                if (part.data is String) {
                    val text = part.data as String
                    holder.bodyTv.text = text
                }
                holder.contactCard.visibility = View.GONE
            } else if (part.type.isImage) {
                // Removing the text container background lets the image sit on the row without the
                // bubble behind it.
                holder.textContainer.setBackgroundResource(0)

                // add view
                holder.itemView.findViewById<LinearLayout>(id.smsChatAttachmentContainer)
                    .addView(view)

                // image
                glide.load(part.data).into(view)
                // Tapping a thumbnail opens the full-screen gallery with this single image and the
                // toolbar name as its title.
                view.setOnClickListener {
                    // start full screen gallery
                    val i = Intent(context, FullScreenGalleryActivity::class.java)
                    // The part's data, whatever its type, is turned into its string form as the
                    // one gallery entry.
                    val urls = arrayOf("${part.data}")
                    i.putExtra("extra_images", urls)
                    i.putExtra("toolbar_title", toolbarName)
                    context.startActivity(i)
                }
                // Long press on an image goes to the listener just like a long press on the body.
                view.setOnLongClickListener { v ->
                    mListener!!.onLongPressedMsg(message)
                    true
                }
                holder.contactCard.visibility = View.GONE
                hasMedia = true
                hasText = true
            } else if (part.type.isVideo) {
                // Video parts get the same thumbnail treatment as images, plus the play overlay.
                holder.textContainer.setBackgroundResource(0)

                // add view
                holder.itemView.findViewById<LinearLayout>(id.smsChatAttachmentContainer)
                    .addView(view)

                // video
                glide.load(part.data).into(view)
                // Only video parts turn the overlay on; bindMessage and onViewRecycled reset it.
                holder.mediaPlay.visibility = View.VISIBLE
                // Tapping a video opens any viewer for its URI and MIME type, granting read access
                // to the URI.
                view.setOnClickListener {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.setDataAndType(Uri.parse("${part.data}"), part.type.mime)
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(i)
                }
                holder.contactCard.visibility = View.GONE
                hasMedia = true
                hasText = true
            } else if (part.type.isContact) {
                // A contact part counts as media even if its vCard cannot be read, so such bubbles
                // still skip entities and reactions.
                hasMedia = true
                // Contact parts must carry a Uri; any other data type throws here, which
                // bindMessage catches and treats as having no media.
                val contactUri = part.data as Uri
                var vCardData: String? = null
                try {
                    val fileIn =
                        context.contentResolver
                            .openInputStream(
                                contactUri
                            )!!
                    val ins = InputStreamReader(fileIn)
                    val br = BufferedReader(ins)
                    vCardData = ""
                    var line: String? = null
                    // Reads the vCard line by line, rebuilding it with a newline after every line.
                    while (br.readLine().also { line = it } != null) {
                        vCardData += line
                        vCardData += "\n"
                    }
                } catch (ex: Exception) {
                    // Any read failure leaves vCardData null, which skips the card setup below
                    // while the card keeps its previous visibility.
                    vCardData = null
                }
                if (vCardData != null) {
                    holder.bodyTv.visibility = View.GONE
                    holder.contactCard.visibility = View.VISIBLE
                    // Only the first vCard in the data is shown.
                    val vCard = Ezvcard.parse(vCardData).first()
                    val fullName = vCard.formattedName?.value
                    // Takes the first telephone entry and strips its spaces, for example "555 123
                    // 4567" becomes "5551234567".
                    var contactNumber =
                        (vCard.telephoneNumbers[0] as Telephone).text?.replace(" ", "")
                    // Numbers without a leading plus get "+1" prepended, so "5551234567" becomes
                    // "+15551234567", while "+441234567890" is left as it is.
                    if (!contactNumber!!.startsWith("+")) contactNumber = "+1$contactNumber"
                    // The avatar letter is set only when the card has a formatted name; otherwise
                    // the previous letter stays.
                    if (fullName != null) {
                        val firstLetter = fullName.substring(0, 1).toUpperCase()
                        holder.itemView
                            .findViewById<AvatarImageView>(id.contactImageView)
                            .text = firstLetter
                    }
                    holder.itemView.findViewById<TextView>(id.contactName).text = fullName
                    holder.itemView.findViewById<TextView>(id.contactPhone).text = contactNumber

                    val currentFont = CustomThemeUtility.getCurrentFont()
                    val type = ResourcesCompat.getFont(context, currentFont.fontId)
                    val currentSize = CustomThemeUtility.getCurrentSize()
                    val fontSize = currentSize.fontSize.toFloat()

                    val params =
                        holder.contactCard.layoutParams as LinearLayout.LayoutParams
                    // Defaults to the sent styling; the block below switches gravity, text color
                    // and background for received messages.
                    params.gravity = Gravity.END
                    val isSent =
                        message.folderName == "sent"
                    var currentSentTextColor =
                        CustomThemeUtility.getCurrentSentTextColor()
                    var textColor = ContextCompat.getColor(context, currentSentTextColor.colorId)
                    var iconColorList = ColorStateList.valueOf(textColor)
                    var background = R.drawable.sms_msg_sent

                    // Only the text color and background are switched here; the font and size are
                    // the same for both directions.
                    if (!isSent) {
                        params.gravity = Gravity.START
                        var currentReceivedTextColor =
                            CustomThemeUtility.getCurrentReceivedTextColor()
                        var textSize = ContextCompat.getColor(context, currentReceivedTextColor.colorId)
                        iconColorList = ColorStateList.valueOf(textSize)
                        background = R.drawable.sms_msg_received
                    }
                    // The card takes the same bubble background as a body with the same direction
                    // would.
                    holder.contactCard.setBackgroundResource(background)
                    holder.itemView
                        ?.findViewById<TextView>(id.contactName)
                        ?.setTextColor(
                            iconColorList
                        )
                    holder.itemView
                        ?.findViewById<TextView>(id.contactName)
                        ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
                    holder.itemView
                        ?.findViewById<TextView>(id.contactName)
                        ?.setTypeface(type)
                    holder.itemView
                        ?.findViewById<TextView>(id.contactPhone)
                        ?.setTextColor(
                            iconColorList
                        )
                    holder.itemView
                        ?.findViewById<TextView>(id.contactPhone)
                        ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
                    holder.itemView
                        ?.findViewById<TextView>(id.contactPhone)
                        ?.setTypeface(type)
                    holder.contactCard.layoutParams = params

                    // Tapping the card opens the full-screen contact view with name and phone,
                    // plus the first email and the first postal address when present.
                    holder.contactCard.setOnClickListener { v ->
                        Utils.trackEvent("chat_view_contact_card")
                        val contactIntent = Intent(context, FullScreenContactView::class.java)
                        contactIntent.putExtra("contactName", fullName)
                        contactIntent.putExtra("contactPhone", contactNumber)

                        // Read from the parsed vCard captured when the card was bound, not re-read
                        // from the part URI.
                        val mails: List<Email> = vCard.emails
                        val address: List<Address> = vCard.addresses

                        // Only the first email is passed on.
                        if (mails.size > 0) {
                            contactIntent.putExtra("contactEmail", mails.get(0).value)
                        }
                        if (address.size > 0) {
                            val addressObj = address.get(0)
                            // The address is built from street, locality, region, country and
                            // postal code, each present field followed by a space; for example
                            // street "1 Main St" and locality "Springfield" give "1 Main St
                            // Springfield ".
                            var parsedAddress = if (addressObj.streetAddress == null ) "" else addressObj.streetAddress + " "

                            if (addressObj.locality != null) {
                                parsedAddress += addressObj.locality + " "
                            }
                            if (addressObj.region != null) {
                                parsedAddress += addressObj.region + " "
                            }
                            if (addressObj.country != null) {
                                parsedAddress += addressObj.country + " "
                            }
                            if (addressObj.postalCode != null) {
                                parsedAddress += addressObj.postalCode + " "
                            }
                            // An address with all fields null builds to an empty string and is
                            // left out of the intent.
                            if (parsedAddress != "") {
                                contactIntent.putExtra("contactAddress", parsedAddress)
                                // The whole first address object is also passed as JSON.
                                contactIntent.putExtra("contactAddressObject", Gson().toJson(addressObj))
                            }
                        }
                        context.startActivity(contactIntent)
                    }

                    // Long press on the card goes to the listener like the body's long press does.
                    holder.contactCard.setOnLongClickListener { view ->
                        mListener!!.onLongPressedMsg(message)
                        notifyItemChanged(selectedPos)
                        true
                    }
                }
                // Set even when the vCard could not be read.
                hasContact = true
            } else {
                // Parts of any other type hide the contact card and count as both text and media.
                holder.contactCard.visibility = View.GONE
                hasText = true
                hasMedia = true
            }
            // Runs at the end of every part, so transient state is only held while the first part
            // is being processed.
            holder.container.setHasTransientState(false)
        }
        // A contact card is forced visible only when some part also set hasText; a lone contact
        // part keeps whatever visibility the vCard step gave it.
        if (hasContact) {
            if (hasText) holder.contactCard.visibility = View.VISIBLE
        }
        // Callers use this flag to skip reactions and entity actions for the bubble.
        return hasMedia
    }

    /**
     * Message type picks the store: SmsMessage ids go to the SMS delete and anything else is
     * deleted as MMS.
     */
    fun deleteMsg(message: Message) {
        if (message is SmsMessage) {
            transaction.deleteSMS(message.id)
        } else {
            transaction.deleteMMS(message.id)
        }
    }

    /**
     * Detects a body of the form verb, space, quoted text, such as Liked "see you", and swaps the
     * verb for a reaction symbol while keeping the space and the quoted part. It reports an
     * impression for the matched reaction and returns whether one matched.
     */
    private fun checkMessageForOnlyReaction(holder: SMSHolder, threadId: String?): Boolean {
        val body = holder.bodyTv.text.toString()
        var reaction = ""
        // The body must both start with the verb and an opening quote and end with a quote; a verb
        // followed by unquoted text is left unchanged.
        if (body.startsWith("Laughed at \"") && body.endsWith("\"")) {
            // The symbol is built from a Unicode code point with Character.toChars, which produces
            // a surrogate pair for values above 0xFFFF.
            val reactLaugh = String(Character.toChars(0x1F602))
            // Only the verb is removed, so the text becomes the symbol, a space and the quoted
            // part.
            val substring = body.removePrefix("Laughed at")
            holder.bodyTv.text = "$reactLaugh$substring"
            reaction = "Laugh"
        } else if (body.startsWith("Emphasized \"") && body.endsWith("\"")) {
            val reactEmph = String(Character.toChars(0x2757))
            val substring = body.removePrefix("Emphasized")
            holder.bodyTv.text = "$reactEmph$substring"
            reaction = "Emphasize"
        } else if (body.startsWith("Questioned \"") && body.endsWith("\"")) {
            val reactQ = String(Character.toChars(0x2753))
            val substring = body.removePrefix("Questioned")
            holder.bodyTv.text = "$reactQ$substring"
            reaction = "Question"
        } else if (body.startsWith("Disliked \"") && body.endsWith("\"")) {
            val reactDis = String(Character.toChars(0x1F44E))
            val substring = body.removePrefix("Disliked")
            holder.bodyTv.text = "$reactDis$substring"
            reaction = "Dislike"
        } else if (body.startsWith("Liked \"") && body.endsWith("\"")) {
            val reactLike = String(Character.toChars(0x1F44D))
            val substring = body.removePrefix("Liked")
            holder.bodyTv.text = "$reactLike$substring"
            reaction = "Like"
        } else if (body.startsWith("Loved \"") && body.endsWith("\"")) {
            val reactVar = String(Character.toChars(0x2764))
            val substring = body.removePrefix("Loved")
            holder.bodyTv.text = "$reactVar$substring"
            reaction = "Love"
        }

        // An empty reaction string means none of the six patterns matched, so no event is sent.
        if (reaction != "") {
            val properties = HashMap<String, String>()
            properties.put("thread_id", "$threadId")
            properties.put("reaction_type", "new_message")
            // The thread id is sent as text, so a null id is reported as "null".
            Utils.trackEvent("sms_chat_message_reaction_impression", reaction, properties, false)
            return true
        }

        return false
    }

    /**
     * Shows a badge for the message's stored reaction name: left for sent bubbles and right for
     * received ones, with an impression event each time. Bubbles with media show no badge at all.
     */
    private fun bindMessageReaction(
            holder: SMSHolder,
            reaction: String,
            hasMedia: Boolean,
            isSent: Boolean,
            threadId: String?
    ) {
        // Both badges are hidden for media bubbles whatever the reaction is.
        if (hasMedia) {
            holder.chatEmojiImageReactionLeft.visibility = View.GONE
            holder.chatEmojiImageReactionRight.visibility = View.GONE
        } else {
            // Names outside the six known ones map to null, which leaves both badges as
            // bindMessage hid them and sends no event.
            val reactionView: Int? = when (reaction) {
                "Like" -> R.drawable.reaction_like
                "Dislike" -> R.drawable.reaction_dislike
                "Love" -> R.drawable.reaction_love
                "Question" -> R.drawable.reaction_question
                "Laugh" -> R.drawable.reaction_laugh
                "Emphasize" -> R.drawable.reaction_emphasize
                else -> null
            }

            // Sent bubbles use the left badge and received bubbles the right one; the event's
            // msg_type records which direction applied.
            if (isSent) {
                if (reactionView != null) {
                    holder.chatEmojiImageReactionLeft.setImageResource(reactionView)
                    holder.chatEmojiImageReactionLeft.visibility = View.VISIBLE
                    holder.chatEmojiImageReactionRight.visibility = View.GONE

                    val properties = HashMap<String, String>()
                    properties.put("thread_id", "$threadId")
                    properties.put("reaction_type", "on_message")
                    properties.put("msg_type", "sent")

                    Utils.trackEvent("sms_chat_message_reaction_impression", reaction, properties, false)
                 }
            } else {
                if (reactionView != null) {
                    holder.chatEmojiImageReactionRight.setImageResource(reactionView)
                    holder.chatEmojiImageReactionLeft.visibility = View.GONE
                    holder.chatEmojiImageReactionRight.visibility = View.VISIBLE

                    val properties = HashMap<String, String>()
                    properties.put("thread_id", "$threadId")
                    properties.put("reaction_type", "on_message")
                    properties.put("msg_type", "received")

                    Utils.trackEvent("sms_chat_message_reaction_impression", reaction, properties, false)
                 }
            }
        }
    }

    /**
     * Runs ML Kit entity extraction on the body text and turns the results into at most two action
     * buttons, A and B, underlining the matched text for most types. The buttons stay invisible
     * until the results arrive; failures leave them that way.
     */
    private fun bindMessageEntity(holder: SMSHolder, threadName: String?, hasMedia: Boolean, position: Int,isSent: Boolean, threadId: String?) {
        // The text is read from the view, so it already includes any reaction symbol that
        // checkMessageForOnlyReaction put in.
        val body = holder.bodyTv.text.toString()
        // hide
        holder.chatActionsView.visibility = View.INVISIBLE
        // INVISIBLE keeps the actions' space reserved while extraction runs; the callback later
        // decides between GONE and VISIBLE.
        holder.chatActionA.visibility = View.INVISIBLE
        holder.chatActionB.visibility = View.INVISIBLE


        // Blank bodies and bubbles with media skip extraction, so the actions stay invisible after
        // bindMessage hid them.
        if (body.isNotBlank() && !hasMedia) {
            var one: String? = null
            // Ref holders let the click lambdas and the impression events read the entity type
            // assigned later in the callback, including the COPY types set in the single-entity
            // case.
            var two: Ref.ObjectRef<EntityTypes> =
                Ref.ObjectRef()
            var entity2: Ref.ObjectRef<EntityTypes> =
                Ref.ObjectRef()
            // The model is downloaded if needed before each annotate call; both steps are
            // asynchronous and finish after this method has returned.
            entityExtraction.getEntityExtractor().downloadModelIfNeeded().addOnSuccessListener {
                // Parameters are built from the body text captured at the start of this method.
                val params: EntityExtractionParams = entityExtraction.getEntityExtractionParams(body)
                entityExtraction.getEntityExtractor().annotate(params)
                    .addOnSuccessListener { entityAnnotations: List<EntityAnnotation> ->
                        val uniqueEntities: HashMap<Int, Pair<String, Entity>> = hashMapOf()
                        // Annotations are flattened into one entry per entity type, and a later
                        // annotation of the same type replaces an earlier one; for two phone
                        // numbers, only the last is kept.
                        entityAnnotations.forEach { entityAnnotation ->
                            val annotatedText = entityAnnotation.annotatedText
                            // Each entry keeps the annotated text span together with the entity,
                            // so later steps can underline or copy the exact matched text.
                            entityAnnotation.entities.forEach { entity ->
                                uniqueEntities[entity.type] = Pair(annotatedText, entity)
                            }
                        }

                        // Counts the buttons filled so far. Types are tried in a fixed order
                        // (address, email, date and time, phone, URL, tracking, IBAN, ISBN, card,
                        // flight), and each later check requires the count to be below 2.
                        var entityCounter = 0
                        // Marks the slot number for button A: a type that finds the count at this
                        // value takes A, otherwise it takes B.
                        val first = 0

                        // An address is checked first and, when present, always takes button A.
                        if (uniqueEntities.containsKey(Entity.TYPE_ADDRESS)) {
                            // open in maps
                            two.element = EntityTypes.OPEN_ADDRESS
                            // The matched address text is stored in one, which the single-action
                            // case later offers for copying.
                            val address = uniqueEntities[Entity.TYPE_ADDRESS]!!.first
                            one = address
                            holder.chatActionA.text = "Open in Maps"
                            setUnderLineText(holder.bodyTv, one)
                            // Opens a map search for the address text; a failure to start the
                            // activity shows a toast.
                            holder.chatActionA.setOnClickListener {
                                try {
                                    trackEntityClick(two.element, "first", isSent)
                                    // The address is inserted into the URI string as it is,
                                    // without encoding.
                                    val gmmIntentUri =
                                        Uri.parse("https://www.google.com/maps/place/$address")
                                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                                    context.startActivity(mapIntent)
                                } catch (ex: Exception) {
                                    Toast.makeText(context, "Unable to open address", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // Each type that fills a button adds one, so with an address and an
                            // email the count reaches 2 and nothing after email is considered.
                            entityCounter += 1
                        }

                        // Email takes A if nothing came before it, otherwise B. Either way it
                        // opens a chooser for a mailto intent.
                        if (uniqueEntities.containsKey(Entity.TYPE_EMAIL) && entityCounter < 2) {
                            // compose email
                            val email = uniqueEntities[Entity.TYPE_EMAIL]!!.first
                            one = email
                            setUnderLineText(holder.bodyTv, one)
                            // Each type from here on has matching A and B versions; they differ
                            // only in the button used, the Ref updated and the placement reported.
                            if (entityCounter == first) {
                                two.element = EntityTypes.NEW_EMAIL
                                holder.chatActionA.text = "New Email"
                                holder.chatActionA.setOnClickListener {
                                    trackEntityClick(two.element, "first", isSent)
                                    val addresses = "mailto:$email"
                                    val intent = Intent(Intent.ACTION_SENDTO)
                                    intent.data = Uri.parse(addresses)
                                    context?.startActivity(Intent.createChooser(intent, "New Email"))
                                }
                            } else {
                                // Button B's type goes into entity2, which the B click and the
                                // second-placement impression read.
                                entity2.element = EntityTypes.NEW_EMAIL
                                holder.chatActionB.text = "New Email"
                                holder.chatActionB.setOnClickListener {
                                    trackEntityClick(entity2.element, "second", isSent)
                                    val addresses = "mailto:$email"
                                    val intent = Intent(Intent.ACTION_SENDTO)
                                    intent.data = Uri.parse(addresses)
                                    context?.startActivity(Intent.createChooser(intent, "New Email"))
                                }
                            }
                            entityCounter += 1

                        }

                        // A date and time only fills a button when the entity has a timestamp;
                        // otherwise the text is still underlined and stored in one, but the count
                        // does not change.
                        if (uniqueEntities.containsKey(Entity.TYPE_DATE_TIME) && entityCounter < 2) {
                            // create calendar event
                            val datetimeEntity =
                                uniqueEntities[Entity.TYPE_DATE_TIME]?.second?.asDateTimeEntity()
                            // The timestamp is the entity's epoch milliseconds and becomes the
                            // event start in the calendar intent.
                            val timestampMillis = datetimeEntity?.timestampMillis
                            one = uniqueEntities[Entity.TYPE_DATE_TIME]!!.first
                            setUnderLineText(holder.bodyTv, one)
                            // For example, a body with a phone number and "lunch at 1pm tomorrow"
                            // gives Add to Calendar on A and Phone Call on B, because date and
                            // time is checked before phone.
                            if (timestampMillis != null) {
                                if (entityCounter == first) {
                                    two.element = EntityTypes.OPEN_CALENDAR
                                    holder.chatActionA.text = "Add to Calendar"
                                    // The A version goes through the companion helper, which reads
                                    // the entity type from two when clicked; the B version below
                                    // does the same steps inline.
                                    holder.chatActionA.setOnClickListener { view ->
                                        onAddToCalendarClick(this, two, isSent, timestampMillis, threadName, view)
                                    }
                                } else {
                                    entity2.element = EntityTypes.OPEN_CALENDAR
                                    holder.chatActionB.text = "Add to Calendar"
                                    holder.chatActionB.setOnClickListener {
                                        trackEntityClick(entity2.element, "second", isSent)
                                        try {
                                            val calendarIntent =
                                                getCalendarIntent(timestampMillis, threadName)
                                            context?.startActivity(calendarIntent)
                                        } catch (ex: Exception) {
                                            Toast.makeText(context, "Unable to add to calendar", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                                entityCounter += 1
                            }
                        }

                        // Phone numbers get a dial action that opens the dialer with the number
                        // filled in and does not place the call; unlike most types, the number is
                        // not underlined.
                        if (uniqueEntities.containsKey(Entity.TYPE_PHONE) && entityCounter < 2) {
                            // dial number
                            val number =
                                uniqueEntities[Entity.TYPE_PHONE]!!.first
                            one = number
                            // With an address or email already on A, the phone moves to B.
                            if (entityCounter == first) {
                                two.element = EntityTypes.DIAL_PHONE
                                holder.chatActionA.text = "Phone Call"
                                holder.chatActionA.setOnClickListener {
                                    trackEntityClick(two.element, "first", isSent)
                                    val intent = Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:$number")
                                    )
                                    context.startActivity(intent)
                                }
                            } else {
                                entity2.element = EntityTypes.DIAL_PHONE
                                holder.chatActionB.text = "Phone Call"
                                holder.chatActionB.setOnClickListener {
                                    trackEntityClick(entity2.element, "second", isSent)
                                    val intent = Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:$number")
                                    )
                                    context.startActivity(intent)
                                }
                            }
                            entityCounter += 1

                        }

                        // TYPE_URL
                        if (uniqueEntities.containsKey(Entity.TYPE_URL) && entityCounter < 2) {
                            // open url
                            val url =
                                uniqueEntities[Entity.TYPE_URL]!!.first
                            // URLs are opened with a view intent, with a toast if no app can
                            // handle them, and they are not underlined.
                            one = url
                            if (entityCounter == first) {
                                two.element = EntityTypes.OPEN_URL
                                holder.chatActionA.text = "Open Url"
                                holder.chatActionA.setOnClickListener {
                                    try {
                                        trackEntityClick(two.element, "first", isSent)
                                        val intent =
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(url)
                                            )
                                        context.startActivity(intent)
                                    } catch (ex: Exception) {
                                        Toast.makeText(context, "Unable to open url", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                entity2.element = EntityTypes.OPEN_URL
                                holder.chatActionB.text = "Open Url"
                                holder.chatActionB.setOnClickListener {
                                    try {
                                        trackEntityClick(entity2.element, "second", isSent)
                                        val intent =
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(url)
                                            )
                                        context.startActivity(intent)
                                    } catch (ex: Exception) {
                                        Toast.makeText(context, "Unable to open url", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            entityCounter += 1
                        }

                        // TYPE_TRACKING_NUMBER
                        if (uniqueEntities.containsKey(Entity.TYPE_TRACKING_NUMBER) && entityCounter < 2) {
                            // copy tracking
                            val trackingNumber =
                                uniqueEntities[Entity.TYPE_TRACKING_NUMBER]!!.first
                            // Tracking numbers, like the IBAN, ISBN, card and flight types after
                            // them, only copy their text to the clipboard and never set one.
                            setUnderLineText(holder.bodyTv, trackingNumber)
                            if (entityCounter == first) {
                                two.element = EntityTypes.COPY_TRACKING
                                holder.chatActionA.text = "Copy Tracking"
                                holder.chatActionA.setOnClickListener {
                                    trackEntityClick(two.element, "first", isSent)
                                    copyToClipBoard(trackingNumber)
                                }
                            } else {
                                entity2.element = EntityTypes.COPY_TRACKING
                                holder.chatActionB.text = "Copy Tracking"
                                holder.chatActionB.setOnClickListener {
                                    trackEntityClick(entity2.element, "second", isSent)
                                    copyToClipBoard(trackingNumber)
                                }
                            }
                            entityCounter += 1
                        }

                        // TYPE_IBAN
                        if (uniqueEntities.containsKey(Entity.TYPE_IBAN) && entityCounter < 2) {
                            // copy iban
                            val iban =
                                uniqueEntities[Entity.TYPE_IBAN]!!.first
                            setUnderLineText(holder.bodyTv, iban)
                            if (entityCounter == first) {
                                two.element = EntityTypes.COPY_IBAN
                                holder.chatActionA.text = "Copy IBAN"
                                holder.chatActionA.setOnClickListener {
                                    trackEntityClick(two.element, "first", isSent)
                                    copyToClipBoard(iban)
                                }
                            } else {
                                entity2.element = EntityTypes.COPY_IBAN
                                holder.chatActionB.text = "Copy IBAN"
                                holder.chatActionB.setOnClickListener {
                                    trackEntityClick(entity2.element, "second", isSent)
                                    copyToClipBoard(iban)
                                }
                            }
                            entityCounter += 1
                        }

                        // TYPE_ISBN
                        if (uniqueEntities.containsKey(Entity.TYPE_ISBN) && entityCounter < 2) {
                            // copy isbn
                            val isbn =
                                uniqueEntities[Entity.TYPE_ISBN]!!.first
                            setUnderLineText(holder.bodyTv, isbn)
                            if (entityCounter == first) {
                                two.element = EntityTypes.COPY_ISBN
                                holder.chatActionA.text = "Copy ISBN"
                                holder.chatActionA.setOnClickListener {
                                    trackEntityClick(two.element, "first", isSent)
                                    copyToClipBoard(isbn)
                                }
                            } else {
                                entity2.element = EntityTypes.COPY_ISBN
                                holder.chatActionB.text = "Copy ISBN"
                                holder.chatActionB.setOnClickListener {
                                    trackEntityClick(entity2.element, "second", isSent)
                                    copyToClipBoard(isbn)
                                }
                            }
                            entityCounter += 1
                        }

                        // TYPE_PAYMENT_CARD
                        if (uniqueEntities.containsKey(Entity.TYPE_PAYMENT_CARD) && entityCounter < 2) {
                            // copy card
                            val card =
                                uniqueEntities[Entity.TYPE_PAYMENT_CARD]!!.first
                            setUnderLineText(holder.bodyTv, card)
                            if (entityCounter == first) {
                                two.element = EntityTypes.COPY_CARD
                                holder.chatActionA.text = "Copy Card"
                                holder.chatActionA.setOnClickListener {
                                    trackEntityClick(two.element, "first", isSent)
                                    copyToClipBoard(card)
                                }
                            } else {
                                entity2.element = EntityTypes.COPY_CARD
                                holder.chatActionB.text = "Copy Card"
                                holder.chatActionB.setOnClickListener {
                                    trackEntityClick(entity2.element, "second", isSent)
                                    copyToClipBoard(card)
                                }
                            }
                            entityCounter += 1
                        }

                        // TYPE_FLIGHT_NUMBER
                        if (uniqueEntities.containsKey(Entity.TYPE_FLIGHT_NUMBER) && entityCounter < 2) {
                            // copy flight
                            val flight =
                                uniqueEntities[Entity.TYPE_FLIGHT_NUMBER]!!.first
                            setUnderLineText(holder.bodyTv, flight)
                            if (entityCounter == first) {
                                two.element = EntityTypes.COPY_FLIGHT
                                holder.chatActionA.text = "Flight Info"
                                holder.chatActionA.setOnClickListener {
                                    trackEntityClick(two.element, "first", isSent)
                                    copyToClipBoard(flight)
                                }
                            } else {
                                entity2.element = EntityTypes.COPY_FLIGHT
                                holder.chatActionB.text = "Flight Info"
                                holder.chatActionB.setOnClickListener {
                                    trackEntityClick(entity2.element, "second", isSent)
                                    copyToClipBoard(flight)
                                }
                            }
                            entityCounter += 1
                        }

                        // Shows the action row based on how many buttons were filled: none hides
                        // everything, one adds a copy button on B when there is text to copy, and
                        // two shows both.
                        when (entityCounter) {
                            0 -> {
                                // no entity
                                holder.chatActionsView.visibility = View.GONE
                                holder.chatActionA.visibility = View.GONE
                                holder.chatActionB.visibility = View.GONE
                            }
                            // With a single action, B is turned into a copy button for the text
                            // held in one.
                            1 -> {
                                // single action, plus a copy button when there is text to copy
                                holder.chatActionsView.visibility = View.VISIBLE
                                holder.chatActionA.visibility = View.VISIBLE
                                holder.chatActionB.visibility = View.GONE
                                // one is captured into a local value so the click lambda copies
                                // the value at this moment.
                                val one2 = one
                                // When the single action is a copy-only type such as tracking, one
                                // was never set, so B stays hidden.
                                if (one2 != null) {
                                    holder.chatActionB.visibility = View.VISIBLE
                                    holder.chatActionB.setOnClickListener { view ->
                                        copyToClipBoard(one2)
                                    }
                                    // The label and COPY type for B follow a fixed priority of
                                    // date and time, address, URL, phone, then email, based on
                                    // which types were detected. For example, a lone phone number
                                    // gives "Copy Number" with COPY_PHONE.
                                    if (uniqueEntities.containsKey(Entity.TYPE_DATE_TIME)) {
                                        holder.chatActionB.text = "Copy Event"
                                        entity2.element = EntityTypes.COPY_CALENDAR_EVENT
                                    } else if (uniqueEntities.containsKey(Entity.TYPE_ADDRESS)) {
                                        holder.chatActionB.text = "Copy Address"
                                        entity2.element = EntityTypes.COPY_ADDRESS
                                    } else if (uniqueEntities.containsKey(Entity.TYPE_URL)) {
                                        holder.chatActionB.text = "Copy Url"
                                        entity2.element = EntityTypes.COPY_URL
                                    } else if (uniqueEntities.containsKey(Entity.TYPE_PHONE)) {
                                        holder.chatActionB.text = "Copy Number"
                                        entity2.element = EntityTypes.COPY_PHONE
                                    } else if (uniqueEntities.containsKey(Entity.TYPE_EMAIL)) {
                                        holder.chatActionB.text = "Copy Email"
                                        entity2.element = EntityTypes.COPY_EMAIL
                                    }
                                }


                            }
                            else -> { // two entities
                                holder.chatActionsView.visibility = View.VISIBLE
                                holder.chatActionA.visibility = View.VISIBLE
                                holder.chatActionB.visibility = View.VISIBLE
                            }
                        }

                        // One impression per filled slot, placed as first or second and suffixed
                        // with the message direction; the event name is the EntityTypes constant's
                        // name.
                        if(isSent) {
                            if(two.element != null) {
                                val properties = HashMap<String, String>()
                                properties.put("entity_placement", "first_sent")
                                properties.put("thread_id", "$threadId")
                                Utils.trackEvent("sms_chat_entity_impression", two.element!!.name, properties, false)
                            }

                            if(entity2.element != null) {
                                val properties = HashMap<String, String>()
                                properties.put("entity_placement", "second_sent")
                                properties.put("thread_id", "$threadId")
                                Utils.trackEvent("sms_chat_entity_impression", entity2.element!!.name, properties, false)
                            }
                        } else {
                            if(two.element != null) {
                                val properties = HashMap<String, String>()
                                properties.put("entity_placement", "first_received")
                                properties.put("thread_id", "$threadId")
                                Utils.trackEvent("sms_chat_entity_impression", two.element!!.name, properties, false)
                            }

                            if(entity2.element != null) {
                                val properties = HashMap<String, String>()
                                properties.put("entity_placement", "second_received")
                                properties.put("thread_id", "$threadId")
                                Utils.trackEvent("sms_chat_entity_impression", entity2.element!!.name, properties, false)
                            }
                        }
                    }.addOnFailureListener {
                        // error
                    }
            }.addOnFailureListener {
                // error
            }
        }
    }

    /**
     * Reports a click on an action button. The placement is "first" or "second", taken from i,
     * with "_sent" or "_received" added; a null entity type reports nothing.
     */
    private fun trackEntityClick(name: EntityTypes?, i: String, isSent: Boolean) {
        if (isSent) {
            if(name != null) {
                val properties = HashMap<String, String>()
                if(i == "first") {
                    properties.put("entity_placement", "first_sent")
                } else {
                    properties.put("entity_placement", "second_sent")
                }
                Utils.trackEvent("sms_chat_entity_clicked", name.name, properties, false)
            }
        } else {
            if(name != null) {
                val properties = HashMap<String, String>()
                if(i == "first") {
                    properties.put("entity_placement", "first_received")
                } else {
                    properties.put("entity_placement", "second_received")
                }
                Utils.trackEvent("sms_chat_entity_clicked", name.name, properties, false)
            }
        }

    }

    /**
     * Copies the text as a plain-text clip and confirms with a toast; null input does nothing.
     */
    private fun copyToClipBoard(oneCopy: String?) {
        if (oneCopy != null) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", oneCopy)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Copied to clipboard!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a calendar insert intent with the given start time in epoch milliseconds and fixed
     * access level and availability values; it sets no end time.
     */
    private fun getCalendarIntent(timestampMillis: Long, threadName: String?): Intent {
        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, timestampMillis)
            .putExtra(CalendarContract.Events.ACCESS_LEVEL, 2)
            .putExtra(CalendarContract.Events.AVAILABILITY, 1)
        // The event title, built from the thread name, is added only when a name is known;
        // otherwise the calendar app's default title applies.
        if (threadName != null) {
            intent.putExtra(CalendarContract.Events.TITLE, "Messenger Home Chat with $threadName")

        }
        return intent
    }

    /**
     * Underlines every occurrence of the text in the view's current text. Null input does nothing,
     * and any exception is swallowed so a failed span never breaks binding.
     */
    private fun setUnderLineText(view: TextView, text: String?) {
        try {
            if (text != null) {
                val string = view.text.toString()
                // The first search only decides whether the loop runs at all; each pass repeats
                // the search from i.
                var indexOf = string.indexOf(text, 0)
                val createSpan = SpannableString(view.text)
                var i = 0
                while (i < string.length && indexOf != -1) {
                    // For example, with "call 555 or 555" and text "555", passes find index 5 and
                    // then 12, and the next search past 12 returns -1 and ends the loop.
                    indexOf = string.indexOf(text, i)
                    if (indexOf != -1) {
                        // one span per occurrence; reusing a span would only move it
                        createSpan.setSpan(
                            UnderlineSpan(),
                            indexOf,
                            indexOf + text.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // The view is given the updated spannable after every match, so it ends
                        // holding all the spans.
                        view.setText(createSpan, TextView.BufferType.SPANNABLE)
                    }
                    // Searching again from one past the last match also finds overlapping
                    // occurrences; for "aa" in "aaa" it underlines at 0 and at 1.
                    i = indexOf + 1
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Looks up every view a row can show, once per inflated row. It is an inner class, so it keeps
     * a reference to its adapter.
     */
    inner class SMSHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: FrameLayout = view.findViewById(R.id.sms_thread_msg_container_tv)
        val textContainer: LinearLayout = view.findViewById(R.id.sms_thread_text_container)
        val nameTv: TextView = view.findViewById(R.id.sms_thread_msg_name_tv)
        val bodyTv: TextView = view.findViewById(R.id.sms_thread_msg_body_tv)
        val tsTv: TextView = view.findViewById(R.id.sms_thread_msg_ts_tv)
        val contactCard: LinearLayout = view.findViewById(R.id.sms_thread_contact_card)
        val progressBar: ProgressBar = view.findViewById(R.id.sms_thread_progress)
        val avatarIv: ImageView = view.findViewById(R.id.sms_thread_avatar_riv)
        val mediaPlay: ImageView = view.findViewById(R.id.sms_thread_video_overlay)
        val divisorTv: TextView = view.findViewById(R.id.sms_thread_divisor_tv)
        val divisorContainer: RelativeLayout = view.findViewById(R.id.sms_thread_divisor_container)
        val chatActionsView: LinearLayout = view.findViewById(R.id.mh_chat_actions)
        val chatActionA: Button = view.findViewById(R.id.msg_action_a)
        val chatActionB: Button = view.findViewById(R.id.msg_action_b)
        val chatEmojiImageReactionLeft: ImageView = view.findViewById(R.id.emoji_image_reaction_left)
        val chatEmojiImageReactionRight: ImageView =
            view.findViewById(R.id.emoji_image_reaction_right)
        val messageLayout: LinearLayout = view.findViewById(R.id.message_layout)

        /**
         * The video overlay starts hidden; only bindAttachments shows it, for video parts.
         */
        init {
            mediaPlay.visibility = View.GONE
        }
    }

    /**
     * The hosting Context must implement this, because bindMessage casts the context to it on
     * every bind; it receives the message on a long press of the body, an image thumbnail or a
     * contact card.
     */
    interface ChatAdapterListener {
        fun onLongPressedMsg(message: Message?)
    }
}
