/*
 * Turns a mixed list of section-title strings and SMS contacts into a RecyclerView with three row
 * kinds: headers, favorite grid cells and regular contact rows. getItemViewType classifies each
 * entry. onCreateViewHolder inflates the matching layout and gives contact rows a click listener.
 * onBindViewHolder fills in names, addresses and avatars. Both contact binders share one Glide
 * request manager, a lazily built circle-crop options object and one letter-avatar builder. A tap
 * on a contact goes through startMessageIntent, which opens the SMS chat when READ_SMS is granted
 * and otherwise hands the address to a tel: viewer.
 */
package com.veldaren.rocketl.customcontent.sms

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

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
import com.veldaren.rocketl.R as LauncherR
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.model.SMSContact

import pub.devrel.easypermissions.EasyPermissions

/**
 * Entries are read by position in every callback: a String becomes a header, and an SMSContact
 * becomes a favorite or a regular row.
 */
class ContactsGridAdapter(
    val context: Context,
    private val contacts: List<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only startMessageIntent uses this, to look up the conversation thread for a contact's
     * address.
     */
    private val chatDataImpl = SMSInboxDataImpl(context)

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val glide: RequestManager = Glide.with(context)
    /**
     * The first bind that has a photo creates this, and later binds reuse it; each such bind
     * replaces its error and fallback drawables with that row's avatar before loading.
     */
    private var options: RequestOptions? = null
    private var transformation: CircleCrop? = null
    private val colorGenerator = ColorGenerator.MATERIAL
    /**
     * Builds round text avatars with no border, one per bind, from the first letter of a contact's
     * name.
     */
    private val builder = TextDrawable.builder().beginConfig().withBorder(0).endConfig().round()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> createHeader(parent)
            FAVORITE -> createFavorite(parent)
            ITEM -> createItem(parent)

            else -> {
                // Any other type, such as the 3 that getItemViewType returns for unknown entries,
                // gets a header layout; onBindViewHolder binds nothing for it, so the row keeps
                // whatever the layout shows.
                return createHeader(parent)
            }
        }
    }

    private fun createHeader(group: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_contact_header, group, false)
        return HeaderHolder(view)
    }

    private fun createItem(group: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_contact_regular, group, false)
        val holder = ContactHolder(view)
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the click happens, not when the holder is created, so a
            // recycled holder opens the contact it currently shows.
            startMessageIntent(contacts[holder.adapterPosition] as SMSContact)
        }
        return holder
    }

    private fun createFavorite(group: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_contact_grid, group, false)
        val holder = FavoriteHolder(view)
        holder.itemView.setOnClickListener {
            startMessageIntent(contacts[holder.adapterPosition] as SMSContact)
        }
        return holder
    }

    override fun getItemId(position: Int): Long {
        // Header ids come from the hash of the title text; every non-header entry must be an
        // SMSContact with a non-null id.
        return if (getItemViewType(position) == HEADER) {
            contacts[position].toString().hashCode().toLong()
        } else {
            (contacts[position] as? SMSContact)!!.id!!
        }
    }

    fun startMessageIntent(smsContact: SMSContact) {
        // With READ_SMS granted, the chat screen opens with the matching thread as an extra; if no
        // thread matches the address, nothing happens.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_SMS)) {
            val thread = chatDataImpl.getThreadByAddress(smsContact.address)
            if (thread != null) {
                val intent = Intent(context, SMSChatActivity::class.java)
                intent.putExtra("thread", thread)
                context.startActivity(intent)
            }
        } else {
            // Without the permission, the trimmed address becomes a tel: URI, so " 5551234 " turns
            // into tel:5551234 for whichever app views such URIs.
            val uri = "tel:" + smsContact.address?.trim()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun getItemViewType(position: Int): Int {
        val any = contacts[position]
        return if (any is String) {
            HEADER
        } else if (any is SMSContact) {
            // Long.MAX_VALUE marks an unranked contact, so a ranking of 5 gives FAVORITE and
            // Long.MAX_VALUE gives ITEM.
            if (any.userRanking != Long.MAX_VALUE) FAVORITE else ITEM
        } else {
            // Any other element type gets 3, which matches none of the companion constants.
            3
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val any = contacts[position]
        // The holder and item casts below hold only because this uses the same classification that
        // onCreateViewHolder used for the position.
        when (getItemViewType(position)) {
            HEADER -> bindHeader(holder as HeaderHolder, any as String)
            FAVORITE -> bindFavorite(holder as FavoriteHolder, any as SMSContact)
            ITEM -> bindContact(holder as ContactHolder, any as SMSContact)
        }
    }

    private fun bindHeader(holder: HeaderHolder, s: String) {
        holder.itemView.findViewById<TextView>(LauncherR.id.headerTextView)!!
            .text = s
    }

    private fun bindFavorite(holder: FavoriteHolder, contact: SMSContact) {
        val name = contact.name
        val address = contact.address
        val photoUri = contact.photoUri
        holder.itemView.findViewById<TextView>(LauncherR.id.nameTextView)!!
            .text = name

        lateinit var drawable: Drawable
        // A named contact gets a letter avatar, so "maria" gives "M". Its colour comes from the
        // name, so a given name always gets the same colour.
        if (name != null) {
            drawable = builder.build(name.substring(0, 1).toUpperCase(), colorGenerator.getColor(name))
        } else {
            // Without a name, the generic person drawable is mutated so that tinting it leaves
            // other uses of the resource unchanged, then tinted by the address colour. In this
            // case the address must be non-null.
            drawable =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_sms_person)!!
                    .mutate()
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY)
            DrawableCompat.setTint(drawable, colorGenerator.getColor(address!!))
        }
        if (photoUri != null && !photoUri.isEmpty()) {
            if (transformation == null) {
                transformation = CircleCrop()
            }
            if (options == null) {
                options =
                    RequestOptions().centerCrop().transform(transformation!!) as RequestOptions
            }
            // The row's avatar serves as both error and fallback, so a failed or null load still
            // shows the letter or the tinted placeholder.
            options = options!!.error(drawable).fallback(drawable) as RequestOptions
            glide.load(Uri.parse(photoUri))
                .apply(options!!)
                .into(holder.itemView.findViewById<ImageView>(LauncherR.id.imageView)!!)
        } else {
            // Without a photo URI, the avatar goes straight into the image view and Glide is not
            // involved.
            holder.itemView.findViewById<ImageView>(LauncherR.id.imageView)
                .setImageDrawable(drawable)
        }

    }

    /**
     * Follows the same avatar and photo steps as bindFavorite, and also sets the address line,
     * using the regular row's view ids.
     */
    private fun bindContact(holder: ContactHolder, contact: SMSContact) {
        val name = contact.name
        val address = contact.address
        val photoUri = contact.photoUri

        holder.itemView.findViewById<TextView>(LauncherR.id.contactNameTextView)!!
            .text = name
        holder.itemView.findViewById<TextView>(LauncherR.id.addressTextView)!!
            .text = address

        lateinit var drawable: Drawable
        if (name != null) {
            drawable = builder.build(name.substring(0, 1).toUpperCase(), colorGenerator.getColor(name))
        } else {
            drawable =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_sms_person)!!
                    .mutate()
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY)
            DrawableCompat.setTint(drawable, colorGenerator.getColor(address!!))
        }

        if (photoUri != null && !photoUri.isEmpty()) {
            if (transformation == null) {
                transformation = CircleCrop()
            }
            if (options == null) {
                options =
                    RequestOptions().centerCrop().transform(transformation!!) as RequestOptions
            }
            options = options!!.error(drawable).fallback(drawable) as RequestOptions
            glide.load(Uri.parse(photoUri))
                .apply(options!!)
                .into(holder.itemView.findViewById<ImageView>(LauncherR.id.contactImageView)!!)
        } else {
            holder.itemView.findViewById<ImageView>(LauncherR.id.contactImageView)
                .setImageDrawable(drawable)
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    class FavoriteHolder(view: View) : RecyclerView.ViewHolder(view)

    class ContactHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val HEADER = 0
        private const val FAVORITE = 1
        private const val ITEM = 2
    }
}
