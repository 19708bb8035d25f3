/*
 * Shows one row of favorite contacts, capped at the launcher's column count, each with an avatar,
 * a name and an unread dot. The contacts and threads lists are read by the same adapter position,
 * and update replaces both before redrawing. A tap, or the message item in the long-press menu,
 * goes through startMessageIntent, which opens the chat screen when READ_SMS is granted and a tel:
 * view otherwise. Avatars load the contact photo through Glide, or else use a cached letter
 * drawable or a tinted person icon.
 */
package com.veldaren.rocketl.customcontent.sms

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
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.util.Utils

import java.util.Locale

import kotlinx.android.synthetic.main.item_contact_linear.view.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

/**
 * Position i in contacts is paired with position i in threads, so both lists must stay in the same
 * order.
 */
class ContactsAdapter(
    val context: Context,
    private var contacts: List<FavoriteContact>,
    private var threads: List<SMSThread>
) : RecyclerView.Adapter<ContactsAdapter.ContactHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Used by the call menu item to look up a thread by the contact's address.
     */
    val chatDataImpl = SMSInboxDataImpl(context)

    class ContactHolder(view: View) : RecyclerView.ViewHolder(view) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        val mItem = inflater.inflate(R.layout.item_contact_linear, parent, false)
        val mHolder = ContactHolder(mItem)

        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        val idp = LauncherAppState.getInstance().invariantDeviceProfile
        // Converts the launcher icon size from dp to px, for example 48 dp at density 2 gives 96
        // px.
        val dpToPx = Utilities.pxFromDp(idp.iconSize, displayMetrics)

        // The avatar is a square at 90% of the icon size, so 96 px becomes 86.4 and is truncated
        // to 86 px.
        val adjustedHeight = (dpToPx * 0.9f)
        val params = mHolder.itemView.imageView.layoutParams
        params.width = adjustedHeight.toInt()
        params.height = params.width

        mHolder.itemView.imageView.layoutParams = params
        mHolder.itemView.contactNameTextView.textSize = idp.iconTextSize
        // Splits the parent width evenly across the columns with integer division, so 1080 px over
        // 5 columns gives a minimum of 216 px per cell.
        mHolder.itemView.minimumWidth = parent.measuredWidth / idp.numColumns

        mHolder.itemView.setOnClickListener {
            Utils.trackEvent("contact_widget_contact_clicked", "old_contact_widget")

            try {
                // The position is read when the click happens, not at bind time, so it follows
                // rows that moved after an update.
                val smsContact = contacts.getOrNull(mHolder.adapterPosition)
                val thread = threads[mHolder.adapterPosition]

                // Hides the dot only on the view, so the next bind sets it again from
                // contact.readState.
                mHolder.itemView.notification.visibility = View.GONE

                if (smsContact != null)
                    startMessageIntent(smsContact, thread)
            } catch (e: Exception) {}
        }

        // Returning true consumes the long press, so the tap listener does not also fire.
        mHolder.itemView.setOnLongClickListener {
            val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
            val popupMenu = PopupMenu(wrapper, mHolder.itemView, Gravity.CENTER_VERTICAL)
            popupMenu.inflate(R.menu.contacts_widget_menu)
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.contact_menu_message -> {
                        Utils.trackEvent("contact_widget_menu_message_clicked", "old_contact_widget")

                        try {
                            val smsContact = contacts[mHolder.adapterPosition]
                            val thread = threads[mHolder.adapterPosition]

                            startMessageIntent(smsContact,thread)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        true
                    }

                    R.id.contact_menu_call -> {
                        Utils.trackEvent("contact_widget_menu_call_clicked", "old_contact_widget")
                        val smsContact = contacts[mHolder.adapterPosition]
                        // The thread lookup runs on the IO dispatcher, and the dialer opens only
                        // when a thread exists for the address.
                        CoroutineScope(Job() + Dispatchers.IO).launch {
                            val checkForThead = chatDataImpl.getThreadByAddress(smsContact.contactAddress)

                            if (checkForThead != null) {
                                val address = smsContact.contactAddress
                                // A null address turns into the text "tel:null" through string
                                // templating.
                                val callNumber = "tel:${address?.trim()}"
                                val callIntent = Intent(Intent.ACTION_VIEW)
                                callIntent.data = Uri.parse(callNumber)
                                context.startActivity(callIntent)
                            }
                        }
                        true
                    }

                    else -> false
                }
            }
            popupMenu.show()
            true
        }

        return mHolder
    }

    /**
     * Both lists are swapped together and every visible row is rebound, which keeps the position
     * pairing intact.
     */
    fun update(data: List<FavoriteContact>, threadsData : List<SMSThread>) {
        contacts = data
        threads = threadsData
        notifyDataSetChanged()
    }

    fun startMessageIntent(smsContact: FavoriteContact, thread: SMSThread) {
        // The READ_SMS permission decides whether the contact opens the chat screen or the tel:
        // view.
        val permissionGranted = EasyPermissions.hasPermissions(context,android.Manifest.permission.READ_SMS)
        if (permissionGranted) {
            CoroutineScope(Job() + Dispatchers.IO).launch {
                Timber.d("Contact: ${smsContact.contactAddress}")

                val intent = Intent(context, SMSChatActivity::class.java)
                // Sets the class loader so the SMSThread extra can be unparcelled when the extras
                // are read.
                intent.setExtrasClassLoader(SMSThread::class.java.classLoader)
                intent.putExtra("thread", thread)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            }
        } else {
            val address = smsContact.contactAddress
            val callNumber = "tel:${address?.trim()}"
            val callIntent = Intent(Intent.ACTION_VIEW)
            callIntent.data = Uri.parse(callNumber)
            callIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(callIntent)
        }
    }

    override fun getItemCount(): Int {
        val idp = LauncherAppState.getInstance().invariantDeviceProfile
        // Returns min(contacts.size, numColumns). For example, 8 contacts with 5 columns give 5
        // items, and the rest are not shown.
        return if (contacts.size < idp.numColumns) contacts.size else idp.numColumns
    }

    /**
     * Created on the first bind that has a photo and reused for later rows.
     */
    private var options: RequestOptions? = null
    private var transformation: CircleCrop? = null
    private val glide = Glide.with(context)

    override fun onBindViewHolder(holder: ContactHolder, position: Int) {
        val contact = contacts[position]

        val contactName = contact.contactName
        val contactAddress = contact.contactAddress
        val photoUrl = contact.contactPhotoUri
        var drawable: Drawable? = null

        holder.itemView.contactNameTextView.text = contactName
        val colorGenerator: ColorGenerator = ColorGenerator.MATERIAL
        // Named contacts get a round letter avatar, and contacts without a name get the person
        // icon.
        if (contactName != null) {
            val first = contactName.substring(0, 1).uppercase(Locale.getDefault())
            // The cache is keyed by the initial alone, so the first name with a given initial sets
            // the colour for every later name that starts with it, even though the colour comes
            // from the full name.
            drawable = lruCache.get(first) ?: run {
                val aDrawable = builder.build(first, colorGenerator.getColor(contactName))
                lruCache.put(first, aDrawable)
                aDrawable
            }
        } else {
            // mutate gives this row its own copy, so the tint does not change other users of the
            // same resource. The tint colour comes from the address.
            drawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_sms_person)!!
            drawable = drawable.mutate()
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY)
            DrawableCompat.setTint(drawable, colorGenerator.getColor(contactAddress!!))
        }

        if (contact.readState) {
            holder.itemView.notification.visibility = View.GONE
        } else {
            holder.itemView.notification.visibility = View.VISIBLE
        }

        // A null or empty photo URI shows the fallback drawable directly.
        if (TextUtils.isEmpty(photoUrl)){
            holder.itemView.imageView.setImageDrawable(drawable)
        } else {
            if (transformation == null) {
                transformation = CircleCrop()
            }
            if (options == null) {
                options = RequestOptions().centerCrop().transform(transformation!!)
            }
            // The placeholder, error and fallback are set again on every bind because the drawable
            // differs from row to row.
            options = options!!.error(drawable).placeholder(drawable).fallback(drawable)
            glide.load(Uri.parse(photoUrl)).apply(options!!).into(holder.itemView.imageView)
        }
    }

    /**
     * Holds up to 26 letter drawables, one for each initial from A to Z.
     */
    private val lruCache: LruCache<String, Drawable> = LruCache(26)
    /**
     * Builds round text drawables with no border, and they are reused for every letter avatar.
     */
    private val builder = TextDrawable.builder()
        .beginConfig()
        .withBorder(0)
        .endConfig()
        .round()
}
