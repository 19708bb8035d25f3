/*
 * Shows a single row of favorite contacts, each with a round letter avatar or contact photo and an
 * unread marker, and opens an SMS chat or the dialer when one is tapped. The adapter keeps two
 * parallel lists, contacts and threads, which update replaces together. Click handlers read both
 * lists by the holder's adapter position at click time, not at bind time. onCreateViewHolder sizes
 * each cell from the launcher's device profile and onBindViewHolder fills it in. A tap and the
 * popup's message item both go through startMessageIntent, which picks the chat screen or the
 * dialer from customContactFlag and the READ_SMS permission.
 */
package com.veldaren.rocketl.customcontent.sms

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.LruCache
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupMenu

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.Utilities
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.util.Utils

import kotlinx.android.synthetic.main.item_contact_linear.view.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

class FavDefContactsAdapter(val context: Context, private var contacts: List<FavoriteContact>, private var threads: List<SMSThread>) : RecyclerView.Adapter<FavDefContactsAdapter.ContactHolder>() {
    /**
     * Holds no fields of its own; child views are reached through the synthetic accessors on
     * itemView.
     */
    class ContactHolder(view: View) : RecyclerView.ViewHolder(view)

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val chatDataImpl = SMSInboxDataImpl(context)
    private val glide: RequestManager = Glide.with(context)

    /**
     * Created on the first bind that has a photo URI, then reused for later binds.
     */
    private var transformation: CircleCrop? = null
    private var options: RequestOptions? = null
    /**
     * Keyed by the uppercased first letter of a name, so at most 26 letter avatars are kept. A
     * later name with the same letter reuses the cached drawable, including the color chosen for
     * the first name built with that letter.
     */
    private val lruCache = LruCache<String, Drawable>(26)
    private val colorGenerator = ColorGenerator.MATERIAL
    private val builder: TextDrawable.IBuilder

    /**
     * Configures the shared TextDrawable builder once, with no border and a round shape, for every
     * letter avatar.
     */
    init {
        val configBuilder = TextDrawable.builder().beginConfig()
        configBuilder.withBorder(0)
        builder = configBuilder.endConfig().round()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        // creates holder, inflates view into holder and creates a holder ref to the avatar
        val holder = ContactHolder(inflater.inflate(R.layout.item_contact_linear, parent, false))
        // Reads display metrics so the icon size in dp from the device profile can be turned into
        // pixels.
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)

        val idp = LauncherAppState.getInstance().invariantDeviceProfile
        // Uses 90% of the launcher icon size, so contacts look a little smaller than app icons;
        // for example 48dp at density 2 gives 96px, times 0.9 is 86.4, stored as 86.
        val size = Utilities.pxFromDp(idp.iconSize, outMetrics) * 0.9f
        holder.itemView.imageView.layoutParams.apply {
            height = size.toInt()
            width = size.toInt()
        }.run {
            holder.itemView.imageView.layoutParams = this
        }
        holder.itemView.contactNameTextView.setTextSize(idp.iconTextSize)

        // Splits the parent's measured width evenly across the launcher's columns; a 1080px parent
        // with 5 columns gives each cell at least 216px.
        holder.itemView.minimumWidth = parent.measuredWidth / idp.numColumns

        // on item clicks
        holder.itemView.setOnClickListener {
            Utils.trackEvent("contact_widget_contact_clicked", "fav_a_contact_widget");
            try {
                // getOrNull returns null instead of throwing when the position is stale or
                // NO_POSITION (-1).
                val contact = contacts.getOrNull(holder.adapterPosition)
                val isContactDefault = customContactFlag
                // When the flag is off, the contact and its thread are paired by sharing the same
                // index in both lists.
                if (!isContactDefault) {
                    val s = threads[holder.adapterPosition]
                    // Hides the unread dot right away, before the chat opens.
                    holder.itemView.notification.visibility = View.GONE
                    if (contact != null) {
                        startMessageIntent(contact, s)
                    }
                } else {
                    for (t in threads) {
                        var s: SMSThread? = null
                        if (t.contactName == contact?.contactName) {
                            s = t
                        }

                        holder.itemView.notification.visibility = View.GONE
                        if (contact != null) {
                            startMessageIntent(contact, s)
                        }
                    }
                }
            } catch(e: Exception) {
                e.printStackTrace()
            }
        }

        // Returning true at the end consumes the long press, so no click event follows it.
        holder.itemView.setOnLongClickListener {
            // Wraps the context with the PopupMenu style so the menu takes that theme.
            val ctw = ContextThemeWrapper(context, R.style.PopupMenu)
            val popupMenu = PopupMenu(ctw, holder.itemView, Gravity.CENTER_VERTICAL)
            popupMenu.inflate(R.menu.contacts_widget_menu)
            try {
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.contact_menu_call -> {
                            Utils.trackEvent("contact_widget_menu_call_clicked", "fav_a_contact_widget");
                            try {
                                val contact = contacts[holder.adapterPosition]
                                // The thread lookup queries SMS data, so it runs on the IO
                                // dispatcher, away from the main thread.
                                CoroutineScope(Job() + Dispatchers.IO).launch {
                                    val s = chatDataImpl.getThreadByAddress(contact.contactAddress)
                                    // The dialer opens only when an SMS thread exists for this
                                    // contact's address.
                                    if (s != null) {
                                        // Trims the stored address before building the tel: URI,
                                        // so " 555 " becomes "tel:555".
                                        val uri = "tel:" + contact.contactAddress?.trim()
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.data = Uri.parse(uri)
                                        context.startActivity(intent)
                                    }
                                }
                            } catch(e: Exception) {
                                e.printStackTrace()
                            }

                            true
                        }
                        R.id.contact_menu_message -> {
                            Utils.trackEvent("contact_widget_menu_message_clicked", "fav_a_contact_widget");
                            try {
                                // Uses the same index for both lists, as the tap handler does when
                                // the flag is off.
                                startMessageIntent(contacts[holder.adapterPosition], threads[holder.adapterPosition])
                            } catch(e: Exception) {
                                e.printStackTrace()
                            }

                            true
                        }
                        else -> false
                    }
                }
                popupMenu.show()
            } catch(e: Exception) {
                e.printStackTrace()
            }

            true
        }
        return holder
    }

    /**
     * Swaps both lists and redraws every row. Callers must pass the lists in matching order,
     * because positions index both of them.
     */
    fun update(data: List<FavoriteContact>, threadsData: List<SMSThread>) {
        contacts = data
        threads = threadsData
        notifyDataSetChanged()
    }

    /**
     * With the flag off and READ_SMS granted, the chat opens with the given thread, which may be
     * null. With the flag on and permission granted, a null thread is first looked up by address,
     * and if none is found nothing opens. Without permission, either branch falls back to the
     * dialer.
     */
    fun startMessageIntent(smsContact: FavoriteContact, thread: SMSThread?) {
        val isContactDefault = customContactFlag
        if (!isContactDefault) {
            if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_SMS)) {
                CoroutineScope(Job() + Dispatchers.IO).launch {
                    Timber.d("Contact: " + smsContact.contactAddress)
                    val intent = Intent(context, SMSChatActivity::class.java)
                    // Sets the class loader used when the extras are unpacked, so the receiving
                    // activity can read the SMSThread parcelable.
                    intent.setExtrasClassLoader(SMSThread::class.java.classLoader)
                    intent.putExtra("thread", thread)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(intent)
                }
            } else {
                val uri = "tel:" + smsContact.contactAddress?.trim()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            }
        } else if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_SMS)) {
            CoroutineScope(Job() + Dispatchers.IO).launch {
                if (thread == null) {
                    // Resolves the thread from the contact's address on the IO dispatcher.
                    val t = chatDataImpl.getThreadByAddress(smsContact.contactAddress)
                    Timber.d("Contact: " + smsContact.contactAddress)
                    if (t != null) {
                        val intent = Intent(context, SMSChatActivity::class.java)
                        intent.setExtrasClassLoader(SMSThread::class.java.classLoader)
                        intent.putExtra("thread", t)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(intent)
                    }
                } else {
                    val intent = Intent(context, SMSChatActivity::class.java)
                    intent.setExtrasClassLoader(SMSThread::class.java.classLoader)
                    intent.putExtra("thread", thread)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(intent)
                }
            }
        } else {
            val uri = "tel:" + smsContact.contactAddress?.trim()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        val idp = LauncherAppState.getInstance().invariantDeviceProfile
        // Caps the list at one launcher row: 8 contacts with 5 columns gives 5 items.
        return Math.min(contacts.size, idp.numColumns)
    }

    override fun onBindViewHolder(holder: ContactHolder, position: Int) {
        val contact: FavoriteContact = contacts[position]
        val contactName: String? = contact.contactName
        val contactAddress: String? = contact.contactAddress
        val readStatus = contact.readState

        holder.itemView.contactNameTextView.text = contactName

        // set contact avatar
        val avatar: Drawable
        if (contactName != null) {
            // The color is picked from the name, so the same name always gets the same color.
            val color = colorGenerator.getColor(contactName)
            // The avatar letter is the first character uppercased: "alice" becomes "A", which is
            // also the cache key.
            val drawable = contactName.substring(0, 1).toUpperCase()
            avatar = lruCache.get(drawable) ?: builder.build(drawable, color).also {
                lruCache.put(drawable, it)
            }
        } else {
            // mutate() gives this row its own drawable state, so the tint does not spread to other
            // uses of the same resource.
            val drawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_sms_person)!!.mutate()
            // MULTIPLY blends the tint with the drawable's own pixels instead of replacing them.
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY)

            // Without a name, the color comes from the address, so one number keeps one color.
            val color = colorGenerator.getColor(contactAddress!!)
            DrawableCompat.setTint(drawable, color)

            avatar = drawable
        }

        // readState false means the contact has unread messages, so the dot is shown.
        if (!readStatus) {
            holder.itemView.notification.visibility = View.VISIBLE
        } else {
            holder.itemView.notification.visibility = View.GONE
        }

        // A photo URI is looked up only when the contact has an id.
        val personUri = if(contact.contactId == null) {
            null
        } else {
            getPhotoUri(context, contact.contactId!!.toLong())
        }

        // isEmpty is true for a null URI, so contacts without a photo get the letter or tinted
        // avatar directly, without Glide.
        if(TextUtils.isEmpty(personUri?.toString())) {
            holder.itemView.imageView.setImageDrawable(avatar)
        } else {
            if(transformation == null) {
                this.transformation = CircleCrop()
            }

            if(options == null) {
                // Combines a center crop with the circle crop so photos fill the round avatar.
                this.options = RequestOptions().centerCrop().transform(transformation!!)
            }

            // The options field is reassigned on each bind, so this row's avatar shows while
            // loading, when loading fails and when the model is null.
            options = options!!.error(avatar).placeholder(avatar).fallback(avatar)
            glide.load(personUri)
                    .apply(options!!)
                    .into(holder.itemView.imageView)
        }
    }
}
