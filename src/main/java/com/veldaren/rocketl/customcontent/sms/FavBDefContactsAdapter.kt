/*
 * Shows one row of favorite contacts as round avatars. A tap opens the SMS conversation, and a
 * long press offers a message or call menu. onCreateViewHolder sizes each item from the launcher's
 * icon size and column count, and it wires both listeners once per holder. onBindViewHolder uses
 * the contact photo through Glide when one exists, and otherwise a lettered or tinted placeholder.
 * Tap and the message menu item both go through startMessageIntent, which looks up the thread on
 * an IO coroutine, or dials when READ_SMS is not granted.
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
import com.veldaren.rocketl.InvariantDeviceProfile
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.Utilities
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.util.Utils

import kotlin.math.min

import kotlinx.android.synthetic.main.item_b_contact_linear.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

class FavBDefContactsAdapter(
    val context: Context,
    private var contacts: List<FavoriteContact>
) :
    RecyclerView.Adapter<FavBDefContactsAdapter.ContactHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val chatDataImpl: SMSInboxDataImpl = SMSInboxDataImpl(context)
    private val glide: RequestManager = Glide.with(context)
    private val colorGenerator = ColorGenerator.MATERIAL
    /**
     * Holds up to 26 lettered avatars keyed by the upper-cased first letter, so names with the
     * same initial share one drawable and one color; the color comes from whichever name first
     * filled that slot.
     */
    private val lruCache = LruCache<String, Drawable>(26)
    /**
     * Built on the first bind that has a photo and then reused; each such bind replaces its error,
     * placeholder and fallback with that row's drawable.
     */
    private var options: RequestOptions? = null
    private var transformation: CircleCrop? = null
    private val builder: TextDrawable.IBuilder =
        TextDrawable.builder().beginConfig().withBorder(0).endConfig().round()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        val view = inflater.inflate(R.layout.item_b_contact_linear, parent, false)
        val holder = ContactHolder(view)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        val app = LauncherAppState.getInstance()
        val idp: InvariantDeviceProfile = app.invariantDeviceProfile
        // The avatar edge is about two thirds of the launcher icon size in pixels; e.g., 48 dp at
        // density 2.0 gives 96 px, times 0.67 is 64.32, and toInt truncates that to 64 px.
        val cellWidth: Float = Utilities.pxFromDp(idp.iconSize, outMetrics) * 0.67f
        val params: ViewGroup.LayoutParams = holder.itemView.imageView.layoutParams
        params.height = cellWidth.toInt()
        params.width = cellWidth.toInt()
        holder.itemView.imageView.layoutParams = params
        holder.itemView.contactNameTextView.textSize = 12f
        // Dividing the parent's measured width by the column count lets one row of numColumns
        // items fill it; e.g., 1080 px over 5 columns gives each item at least 216 px.
        holder.itemView.minimumWidth = parent.measuredWidth / idp.numColumns

        holder.itemView.setOnClickListener {
            Utils.trackEvent(
                "contact_widget_contact_clicked",
                "fav_b_contact_widget"
            )
            // The position is read at click time because the holder may now show a different row;
            // getOrNull leaves contact null for NO_POSITION (-1), so the tap then only hides the
            // badge.
            val contact: FavoriteContact? = contacts.getOrNull(holder.adapterPosition)
            val thread = chatDataImpl.getThreadByAddress(contact?.contactAddress)
            thread?.id.toString()

            // Hides the unread badge at once; a later bind shows it again if readState is still
            // false.
            holder.itemView.notification.visibility = View.GONE

            contact?.let {
                startMessageIntent(it)
            }
        }

        holder.itemView.setOnLongClickListener {
            val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
            val menu = PopupMenu(wrapper, holder.itemView, Gravity.CENTER_VERTICAL)
            menu.inflate(R.menu.contacts_widget_menu)
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.contact_menu_message -> {
                        Utils.trackEvent(
                            "contact_widget_menu_message_clicked",
                            "fav_b_contact_widget"
                        )
                        // The contact is looked up by the holder's position at the moment the menu
                        // item is chosen, not when the holder was created.
                        val contact: FavoriteContact = contacts[holder.adapterPosition]
                        startMessageIntent(contact)
                        true
                    }
                    R.id.contact_menu_call -> {
                        Utils.trackEvent(
                            "contact_widget_menu_call_clicked",
                            "fav_b_contact_widget"
                        )
                        val contact: FavoriteContact = contacts[holder.adapterPosition]
                        // The dial intent is only sent when the thread lookup, run on an IO
                        // coroutine, finds a conversation for this address; with no thread nothing
                        // happens.
                        val cs = CoroutineScope(Job() + Dispatchers.IO)
                        cs.launch {
                            chatDataImpl.getThreadByAddress(contact.contactAddress)
                                ?.let {
                                    val uri: String =
                                        "tel:" + contact.contactAddress?.trim() ?: return@launch
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse(uri)
                                    context.startActivity(intent)
                                }
                                ?: return@launch

                        }
                        true
                    }
                    else -> false
                }
            }
            menu.show()
            true
        }
        return holder
    }

    /**
     * With READ_SMS granted, opens SMSChatActivity with the contact's SMSThread as the "thread"
     * extra, and does nothing when no thread exists for the address. The lookup runs on
     * Dispatchers.IO, so the activity is started from that coroutine.
     */
    fun startMessageIntent(smsContact: FavoriteContact) {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_SMS)) {
            val cs = CoroutineScope(Job() + Dispatchers.IO)
            cs.launch {
                val thread = chatDataImpl.getThreadByAddress(smsContact.contactAddress)
                Timber.d("Contact: ${smsContact.contactAddress}")
                thread?.let {
                    val intent = Intent(context, SMSChatActivity::class.java)
                    // Gives the extras the class loader that holds SMSThread, so the parcelled
                    // thread can be read back from the intent.
                    intent.setExtrasClassLoader(SMSThread::class.java.classLoader)
                    intent.putExtra(
                        "thread",
                        it
                    )
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(intent)
                } ?: return@launch
            }
        } else {
            // Without SMS access, open the number in the default dialer instead
            val uri: String = "tel:" + smsContact.contactAddress?.trim() ?: return
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
    }

    /**
     * The column count is read from the launcher profile on every call; e.g., 8 favorites with 5
     * columns gives 5 items, and 3 favorites gives 3, so contacts past numColumns are never bound.
     */
    override fun getItemCount(): Int {
        val app = LauncherAppState.getInstance()
        val idp = app.invariantDeviceProfile
        val numColumns = idp.numColumns
        // At most one row of contacts
        return min(contacts.size, numColumns)
    }

    override fun onBindViewHolder(holderB: ContactHolder, position: Int) {
        val contact = contacts[position]
        val name: String? = contact.contactName
        val address: String? = contact.contactAddress
        holderB.itemView.contactNameTextView.text = name
        val drawable: Drawable

        if (name != null) {
            // substring(0, 1) throws on an empty name; upper-casing makes "anna" and "Alex" share
            // the key "A".
            val key = name.substring(0, 1).toUpperCase()

            drawable = lruCache[key] ?: builder.build(
                key,
                colorGenerator.getColor(name)
            )
                .also {
                    lruCache.put(key, it)
                }
        } else {

            // A contact without a name gets a mutated copy of the person drawable tinted by its
            // address; mutate keeps the tint off other users of that resource, and address must be
            // non-null or !! throws.
            drawable = ContextCompat.getDrawable(
                holderB.itemView.context,
                R.drawable.bg_sms_person
            )!!.mutate()
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY)
            DrawableCompat.setTint(drawable, colorGenerator.getColor(address!!))
        }

        // readState must be non-null; both branches set visibility because a recycled view may
        // still carry the previous row's badge.
        if (!contact.readState!!) {
            holderB.itemView.notification.visibility = View.VISIBLE
        } else holderB.itemView.notification.visibility = View.GONE

        // imageUri is null when contactId is null or has no photo row in the Data table, which
        // sends the bind to the placeholder branch.
        val imageUri = contact.contactId?.toLong()?.let { getPhotoUri(context, it) }

        // A null imageUri yields a null string here, which isEmpty counts as empty.
        if (TextUtils.isEmpty(imageUri?.toString())) {
            holderB.itemView.imageView.setImageDrawable(drawable)

        } else {
            if (transformation == null) {
                transformation = CircleCrop()
            }
            // The same RequestOptions and CircleCrop are kept across binds; setting the row's
            // drawable as error, placeholder and fallback shows the avatar until the photo loads,
            // or if it fails.
            options = options ?: RequestOptions().centerCrop().transform(transformation!!)
            options = options?.error(drawable)?.placeholder(drawable)?.fallback(drawable)
            options?.let {
                glide.load(imageUri).apply(it)
                    .into(holderB.itemView.imageView)
            }
        }

    }

    class ContactHolder(view: View) : RecyclerView.ViewHolder(view)
}
