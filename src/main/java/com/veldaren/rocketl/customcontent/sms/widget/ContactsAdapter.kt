/*
 * Shows a single row of favorite contacts as round avatars, capped at the launcher's column count.
 * The contacts and threads lists are paired by position: the same adapter position picks a contact
 * and its SMS thread, and update swaps both lists together. Binding draws the contact photo
 * through Glide, or a coloured initial letter, or a tinted placeholder. A tap opens the chat
 * screen when READ_SMS is granted and otherwise the dialer. A long press shows a popup menu with
 * message and call actions.
 */
package com.veldaren.rocketl.customcontent.sms.widget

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
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.Utilities
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.util.Utils

import kotlinx.android.synthetic.main.item_contact_gamma_linear.view.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

class ContactsAdapter(val context: Context, private var contacts: List<FavoriteContact>, private var threads: List<SMSThread>) : RecyclerView.Adapter<ContactsAdapter.ContactHolder>() {
    private val inflater = LayoutInflater.from(context)
    val chatDataImpl: SMSInboxDataImpl = SMSInboxDataImpl(context)
    private val glide = Glide.with(context)
    private val colorGenerator = ColorGenerator.MATERIAL
    /**
     * Letter avatars are keyed by the uppercased first letter only, so contacts sharing an initial
     * reuse the drawable built for whichever was bound first, including its colour, which came
     * from that contact's full name.
     */
    private val lruCache = LruCache<String, Drawable>(26)
    private val builder = TextDrawable.builder().beginConfig().withBorder(0).endConfig().round()
    /**
     * Both are created lazily on the first bind that has a photo URI, then kept for later binds.
     */
    private var transformation: CircleCrop? = null
    private var options: RequestOptions? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {

        val view = inflater.inflate(R.layout.item_contact_gamma_linear, parent, false)
        val holder = ContactHolder(view)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dims = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dims)
        // Avatar is sized relative to the launcher's icon size
        val idp = LauncherAppState.getInstance().invariantDeviceProfile
        // Scales the launcher icon size to 82% in pixels, e.g. 48 dp at density 2 gives 96 px,
        // times 0.82 is 78.72, truncated to 78.
        val size = Utilities.pxFromDp(idp.iconSize, dims) * 0.82f
        val layoutParams = holder.itemView.imageView.layoutParams
        layoutParams.width = size.toInt()
        // Height copies width so the avatar stays square.
        layoutParams.height = layoutParams.width
        holder.itemView.imageView.layoutParams = layoutParams
        // Divides the parent width evenly by the column count, e.g. 1080 px across 5 columns gives
        // each item at least 216 px.
        holder.itemView.minimumWidth = parent.measuredWidth / idp.numColumns

        holder.itemView.setOnClickListener {
            Utils.trackEvent("contact_widget_contact_clicked", "reminder_contact_widget_gamma")
            try {
                // The position is read when the click happens, not when the holder is created, so
                // a reused holder acts on its current item; any exception here, such as an index
                // out of range, is caught and dropped.
                startMessageIntent(contacts[holder.adapterPosition], threads[holder.adapterPosition])
            } catch (e: Exception) {
            }
        }
        holder.itemView.setOnLongClickListener {

            val contextThemeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
            val popupMenu = PopupMenu(contextThemeWrapper, it, Gravity.CENTER_VERTICAL)
            val menuInflater = popupMenu.menuInflater
            menuInflater.inflate(R.menu.contacts_widget_menu, popupMenu.menu)
            // Returning true marks the item as handled; ids not matched fall through to false.
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.contact_menu_message -> {
                        Utils.trackEvent("contact_widget_menu_message_clicked", "old_contact_widget")
                        try {
                            startMessageIntent(contacts[holder.adapterPosition], threads[holder.adapterPosition])
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    R.id.contact_menu_call -> {
                        Utils.trackEvent("contact_widget_menu_call_clicked", "old_contact_widget")
                        val smsContact = contacts[holder.adapterPosition]

                        // Dialing is only offered for contacts that have an SMS thread
                        CoroutineScope(Job() + Dispatchers.IO).launch {
                            // The thread lookup runs on the IO dispatcher, and the dialer opens
                            // only when a thread exists for this address.
                            if (chatDataImpl.getThreadByAddress(smsContact.contactAddress) != null) {
                                val uri = "tel:${smsContact.contactAddress?.trim() }"
                                Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse(uri)
                                    context.startActivity(this)

                                }
                            }
                        }
                        return@setOnMenuItemClickListener true
                    }
                    else -> {
                        return@setOnMenuItemClickListener false
                    }
                }
            }
            popupMenu.show()


            return@setOnLongClickListener true
        }
        return holder
    }

    /**
     * Replaces both lists in one call to keep them paired by index, then redraws every item.
     */
    fun update(data: List<FavoriteContact>, threadsData: List<SMSThread>) {
        contacts = data
        threads = threadsData
        notifyDataSetChanged()
    }

    /**
     * With READ_SMS granted, opens the chat screen with the thread as an extra; the class loader
     * is set so the SMSThread extra can be unpacked. Without it, falls back to a tel: URI built
     * from the trimmed address.
     */
    fun startMessageIntent(smsContact: FavoriteContact, thread: SMSThread) {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_SMS)) {
            CoroutineScope(Job() + Dispatchers.IO).launch {
                Timber.d("Contact: ${smsContact.contactAddress}")
                Intent(context, SMSChatActivity::class.java).apply {
                    setExtrasClassLoader(SMSThread::class.java.classLoader)
                    putExtra("thread", thread)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(this)
                }
            }
        } else {
            val uri = "tel:${smsContact.contactAddress?.trim() }"
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(this)
            }
        }

    }

    /**
     * Shows at most one row: 8 contacts with 5 columns gives 5 items, 3 contacts gives 3, and an
     * empty list gives 0.
     */
    override fun getItemCount(): Int {
        val idp = LauncherAppState.getInstance().invariantDeviceProfile
        val maxColumns = idp.numColumns

        val limit = contacts.size
        val columnsUsed = Math.min(limit, maxColumns)

        return columnsUsed
    }

    override fun onBindViewHolder(holder: ContactHolder, position: Int) {
        val smsContact = contacts[position]
        val name = smsContact.contactName
        val number = smsContact.contactAddress
        val contactPhotoUri = smsContact.contactPhotoUri

        val drawable = if (name != null) {
            // Only the first character of the name becomes the avatar text and cache key.
            val key = name.substring(0, 1).toUpperCase()
            var drawable: Drawable = lruCache.get(key) ?: builder.build(key, colorGenerator.getColor(name)).apply {
                lruCache.put(key, this)
            }
            drawable
        } else {
            (ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_sms_person)!!.mutate()).apply {
                DrawableCompat.setTintMode(this, PorterDuff.Mode.MULTIPLY)
                DrawableCompat.setTint(this, colorGenerator.getColor(number!!))
            }
        }
        // Unread contacts show the notification marker; read ones hide it and free its space.
        if (!smsContact.readState) {
            holder.itemView.notification.visibility = View.VISIBLE

        } else {
            holder.itemView.notification.visibility = View.GONE

        }
        // A null or empty URI skips Glide and shows the local drawable directly.
        if (TextUtils.isEmpty(contactPhotoUri)) {
            holder.itemView.imageView.setImageDrawable(drawable)
        } else {
            if (transformation == null) {
                transformation = CircleCrop()
            }
            if (options == null) {
                options = RequestOptions().centerCrop().transform(transformation!!)
            }
            // Reapplied on every bind so Glide shows this contact's own drawable while loading, on
            // failure, or when the model is null.
            options = options!!.error(drawable).placeholder(drawable).fallback(drawable)

            glide.load(Uri.parse(contactPhotoUri)).apply(options!!).into(holder.itemView.imageView)
        }
    }

    /**
     * Holds no fields; the binding code reaches child views through synthetic lookups on itemView.
     */
    class ContactHolder(view: View) : RecyclerView.ViewHolder(view)
}
