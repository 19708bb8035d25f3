/*
 * Shows mixed local search results in a RecyclerView, one holder kind per result class: headers,
 * apps, suggestions, messages, contacts, branch links, ad units, featured content and buzz
 * keywords. getItemViewType maps each item's class to an integer code, onCreateViewHolder inflates
 * the layout for that code and wires its click handler, and onBindViewHolder casts the item back
 * to the same class to fill the holder. Most row clicks go to optional listener properties, along
 * with the row's adapter position and the item. The inflater, adManager, eventLocation and
 * contentIdSet are shared with the holders that receive the adapter.
 */
package com.veldaren.rocketl.localsearch

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.common.collect.ImmutableMap
import com.zaldario.sms.R
import com.veldaren.rocketl.AppInfo
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.ads.AdManager
import com.veldaren.rocketl.ads.AdUnit
import com.veldaren.rocketl.ads.BuzzWordAd
import com.veldaren.rocketl.ads.FeaturedContent
import com.veldaren.rocketl.customcontent.sms.favoritecontact.FavoriteContact
import com.veldaren.rocketl.keyboard.KeyboardUtils
import com.veldaren.rocketl.localsearch.base.SearchFeedItem
import com.veldaren.rocketl.localsearch.model.BranchItem
import com.veldaren.rocketl.localsearch.model.HeaderItem
import com.veldaren.rocketl.localsearch.model.SmsSearchItem
import com.veldaren.rocketl.localsearch.model.SuggestionItem
import com.veldaren.rocketl.util.Utils
import com.veldaren.rocketl.views.adfeed.adapters.FeedAdapter

import java.text.ParseException
import java.util.Locale
import java.util.Random

/**
 * The context is used only to build the inflater. eventLocation feeds the featured-content click
 * event and intent extras. adManager is passed to each ad unit when its view is wrapped.
 */
class LocalSearchAdapter(private val context: Context, val eventLocation: String, val adManager: AdManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each listener gets the position read at click time and the item already checked against the
     * row's expected class.
     */
    interface SearchSuggestionClickListener {
        fun onSuggestionClicked(position: Int, item: SuggestionItem)
    }

    interface AppClickListener {
        fun onAppClicked(position: Int, app: AppInfo)
    }

    interface ContactClickListener {
        fun onContactClicked(position: Int, contact: FavoriteContact)
    }

    interface MessageClickListener {
        fun onMessageClicked(position: Int, item: SmsSearchItem)
    }

    interface BranchClickListener {
        fun onBranchClicked(position: Int, item: BranchItem)
    }

    interface BuzzClickListener {
        fun onBuzzClicked(position: Int, ad: BuzzWordAd)
    }

    /**
     * Read by every count, type and bind call. The setter is private, so only this class can
     * replace the list. A null list counts as zero rows, and lookups on it yield null.
     */
    var items: List<SearchFeedItem>? = ArrayList()
        private set
        get() = field
    /**
     * Built once from the constructor context. AdUnitHolder also uses it to inflate its reusable
     * ad layout.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Listeners default to null. A null listener makes clicks on that row kind do nothing, because
     * each call goes through a safe call.
     */
    var onSuggestionClickListener: SearchSuggestionClickListener? = null
    var onAppClickListener: AppClickListener? = null
    var onContactClickListener: ContactClickListener? = null
    var onMessageClickListener: MessageClickListener? = null
    var onBranchClickListener: BranchClickListener? = null
    var onBuzzClickListener: BuzzClickListener? = null
    /**
     * The LinkedHashSet keeps first-insertion order and ignores repeats. Rebinding the same
     * featured content therefore leaves the set's size unchanged.
     */
    val contentIdSet: MutableSet<String> = LinkedHashSet()

    /**
     * Each code here must match the one getItemViewType returns for the class. Any other code,
     * including -1 for an unrecognised item, gets an UnknownHolder that wraps a bare View.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            3 -> {
                val v = inflater.inflate(R.layout.item_new_search_header, parent, false)
                holder = HeaderHolder(v)
            }

            0 -> {
                val v = inflater.inflate(R.layout.item_new_search_app, parent, false)
                holder = AppHolder(v)
                holder.itemView.setOnClickListener {
                    // The position is read when the click happens, not captured at bind time, so
                    // it follows rows that have moved since binding. The is-check then smart-casts
                    // the item and drops the click if that slot now holds another class.
                    val position = holder.getAdapterPosition()
                    val item = items?.get(position)
                    if (item is AppInfo) {
                        onAppClickListener?.onAppClicked(position, item)
                    }

                }
            }

            5 -> {
                val v = inflater.inflate(R.layout.item_new_search_suggestion, parent, false)
                holder = SuggestionHolder(v)
                holder.itemView.setOnClickListener {
                    val position = holder.getAdapterPosition()
                    val item = items?.get(position)
                    if (item is SuggestionItem) {
                        onSuggestionClickListener?.onSuggestionClicked(position, item)
                    }
                }
            }

            6 -> {
                val v = inflater.inflate(R.layout.item_new_search_message, parent, false)
                holder = MessageHolder(v)
                holder.itemView.setOnClickListener {
                    val position = holder.getAdapterPosition()
                    val item = items?.get(position)
                    if (item is SmsSearchItem) {
                        onMessageClickListener?.onMessageClicked(position, item)
                    }
                }
            }

            7 -> {
                val v = inflater.inflate(R.layout.item_new_search_contact, parent, false)
                holder = ContactHolder(v)
                holder.itemView.setOnClickListener {
                    val position = holder.getAdapterPosition()
                    val item = items?.get(position)
                    if (item is FavoriteContact) {
                        onContactClickListener?.onContactClicked(position, item)
                    }
                }
            }

            8 -> {
                val v = inflater.inflate(R.layout.item_new_search_branch, parent, false)
                holder = BranchHolder(v, this)
                holder.itemView.setOnClickListener {
                    val position = holder.getAdapterPosition()
                    val item = items?.get(position)
                    if (item is BranchItem) {
                        onBranchClickListener?.onBranchClicked(position, item)
                    }
                }
            }

            // Featured content and ad unit rows get no click listener here. FeaturedHolder sets
            // its own listener on every bind.
            1 -> {
                val v = inflater.inflate(R.layout.layout_new_search_featured_content_view, parent, false)
                holder = FeaturedHolder(v, this)
            }

            9 -> {
                val v = inflater.inflate(R.layout.item_search_buzz, parent, false)
                holder = BuzzHolder(v)
                holder.itemView.setOnClickListener {
                    val position = holder.getAdapterPosition()
                    val item = items?.get(position)
                    if (item is BuzzWordAd) {
                        onBuzzClickListener?.onBuzzClicked(position, item)
                    }
                }
            }

            2 -> {
                val v = inflater.inflate(R.layout.item_feed_ad, parent, false)
                holder = AdUnitHolder(v, this)
            }
            else -> holder = UnknownHolder(View(parent.getContext()))
        }
        return holder
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * The casts are safe only because getItemViewType picked the holder from this same item's
     * class. An UnknownHolder matches no branch, so nothing is bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.get(position)
        when (holder) {
            is HeaderHolder -> holder.bindOnView(item as HeaderItem)
            is AppHolder -> holder.bindOnView(item as AppInfo)
            is SuggestionHolder -> holder.bindOnView(item as SuggestionItem)
            is MessageHolder -> holder.bindOnView(item as SmsSearchItem)
            is ContactHolder -> holder.bindOnView(item as FavoriteContact)
            is BranchHolder -> holder.bindOnView(item as BranchItem)
            is AdUnitHolder -> holder.bindOnView(item as AdUnit, this)
            is FeaturedHolder -> holder.bindOnView(item as FeaturedContent)
            is BuzzHolder -> holder.bindOnView(item as BuzzWordAd)
        }
    }

    /**
     * Checks run in order and the first match wins. For example, a HeaderItem gives 3, which
     * inflates item_new_search_header into a HeaderHolder. A null or unrecognised item gives -1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)
        return when (item) {
            is HeaderItem -> 3
            is AppInfo -> 0
            is SuggestionItem -> 5
            is SmsSearchItem -> 6
            is FavoriteContact -> 7
            is BranchItem -> 8
            is AdUnit -> 2
            is FeaturedContent -> 1
            is BuzzWordAd -> 9
            else -> -1
        }
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.headerTextView)

        fun bindOnView(item: HeaderItem) = with(itemView) {
            textView.text = item.text
            // item.color must be a string that Color.parseColor accepts, such as "#RRGGBB";
            // otherwise the call throws IllegalArgumentException during binding.
            findViewById<View>(R.id.headerBarView).setBackgroundColor(Color.parseColor(item.color))
        }
    }

    class SuggestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.searchSuggestionTextView)

        fun bindOnView(item: SuggestionItem) {
            textView.text = item.text
        }
    }

    /**
     * It looks up the same view id as SuggestionHolder, so item_search_buzz must define
     * searchSuggestionTextView.
     */
    class BuzzHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.searchSuggestionTextView)

        fun bindOnView(item: BuzzWordAd) {
            textView.text = item.keyword
        }
    }

    class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val contactTextView: TextView
        private val snippetTextView: TextView
        private val subjectTextView: TextView


        init {
            val avatarImageview: ImageView = itemView.findViewById(R.id.messageAvatarImageView)
            contactTextView = itemView.findViewById(R.id.messageSender)
            snippetTextView = itemView.findViewById(R.id.messageSnippet)
            val timestampTextView: TextView = itemView.findViewById(R.id.messageTime)
            subjectTextView = itemView.findViewById(R.id.messageSubject)
        }

        fun bindOnView(item: SmsSearchItem) {
            val message = item.message
            val smsThread = item.thread
            // The subject line is hidden on every bind, so only sender and snippet are shown.
            subjectTextView.visibility = View.GONE
            snippetTextView.text = message.body
            // If the recipients' toString is bracketed like a list's, e.g. "[Ann, Bob]", stripping
            // the brackets leaves "Ann, Bob". Brackets inside a name are stripped as well. Null
            // recipients set the text to null.
            contactTextView.text = smsThread.chatRecipients?.toString()?.replace("[","")?.replace("]","")
        }
    }

    class ContactHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarImageView = itemView.findViewById<ImageView>(R.id.contactAvatarImageView)
        private val nameTextView = itemView.findViewById<TextView>(R.id.contactNameTextView)
        private val addressTextView = itemView.findViewById<TextView>(R.id.contactAddressTextView)

        /**
         * Both are created lazily on the first bind with a photo, then kept and reused for later
         * binds of this holder.
         */
        private var transformation: CircleCrop? = null
        private var options: RequestOptions? = null

        fun bindOnView(item: FavoriteContact) {
            nameTextView.text = item.contactName
            addressTextView.text = item.contactAddress

            // mutate gives this bind its own drawable state, so the tint below does not change
            // other drawables loaded from the same resource. The !! throws if the resource cannot
            // be loaded.
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_sms_person)?.mutate()
            // Multiplying by white leaves every pixel's colour as it is in the resource.
            DrawableCompat.setTintMode(drawable!!, PorterDuff.Mode.MULTIPLY)
            DrawableCompat.setTint(drawable, Color.WHITE)

            // A null or empty URI shows the placeholder straight away and starts no Glide load.
            if (TextUtils.isEmpty(item.contactPhotoUri)) {
                avatarImageView.setImageDrawable(drawable)
            } else {
                if (transformation == null)
                    transformation = CircleCrop()

                if (options == null) {
                    options = RequestOptions().centerCrop().transform(transformation!!)
                }
                // error and fallback return new options. They are reapplied on each bind so the
                // stored options carry this bind's placeholder drawable.
                options = options?.error(drawable)?.fallback(drawable)

                // Glide.with(view) ties the request to the view's lifecycle. Loading into the same
                // ImageView cancels any earlier pending load for it, which matters when the holder
                // is recycled.
                Glide.with(avatarImageView)
                        .setDefaultRequestOptions(options!!)
                        .load(Uri.parse(item.contactPhotoUri))
                        .into(avatarImageView)
            }
        }

    }

    class AppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarImageView = itemView.findViewById<ImageView>(R.id.appAvatarImageView)
        private val nameTextView = itemView.findViewById<TextView>(R.id.appNameTextView)

        fun bindOnView(item: AppInfo) {
            nameTextView.text = item.title
            // The icon bitmap is set synchronously, with no loader involved.
            avatarImageView.setImageBitmap(item.iconBitmap)
        }
    }

    class AdUnitHolder(itemView: View, adapter: LocalSearchAdapter) : RecyclerView.ViewHolder(itemView) {
        private val container: FrameLayout = itemView.findViewById(R.id.frameLayout_ad_view_container)

        init {
            // Replaces the container's id from the layout with a random int, set before the layout
            // below is inflated.
            container.id = Random().nextInt()
        }

        /**
         * Inflated once per holder with no parent, then handed to ad.wrapView on every bind.
         * Because it is reused, bindOnView detaches it from any earlier parent first.
         */
        private val layout: View = adapter.inflater.inflate(R.layout.item_new_search_mobile_ad_feed, null, false)

        fun bindOnView(ad: AdUnit, adapter: LocalSearchAdapter) {
            // After clearing, the container is empty, so the check further down passes and the
            // wrapped view is added on each bind.
            container.removeAllViews()
            if (layout.parent != null) {
                val parent = layout.parent as ViewGroup
                parent.removeView(layout)
            }
            // wrapView gets this holder's context, the reused layout and the adapter's AdManager,
            // and returns the view to place in the container.
            val view = ad.wrapView(itemView.context, layout, adapter.adManager)
            // A View can have only one parent, so addView would throw IllegalStateException if the
            // view were still attached elsewhere.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
                view.visibility = View.GONE
            }
            view.visibility = View.VISIBLE
            if (container.childCount == 0) {
                container.addView(view)
            }
        }
    }

    class BranchHolder(itemView: View, adapter: LocalSearchAdapter) : RecyclerView.ViewHolder(itemView) {
        private val nameTv: TextView = itemView.findViewById(R.id.branchNameTv)
        private val appIv: ImageView = itemView.findViewById(R.id.branchAppIv)

        fun bindOnView(item: BranchItem) {
            val name = item.mName
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_sms_person)?.mutate()
            DrawableCompat.setTintMode(drawable!!, PorterDuff.Mode.MULTIPLY)
            DrawableCompat.setTint(drawable, Color.WHITE)

            // The app icon is loaded through Glide from the URL only when the URL is non-empty.
            if (!TextUtils.isEmpty(item.mAppUrl)) {
                Glide.with(appIv).load(Uri.parse(item.mAppUrl)).into(appIv)
            }

            nameTv.text = name
        }
    }

    class FeaturedHolder(itemView: View, private val adapter: LocalSearchAdapter) : RecyclerView.ViewHolder(itemView) {
        private val imageView = itemView.findViewById<ImageView>(R.id.imageViewUrl)
        private val titleTextView = itemView.findViewById<TextView>(R.id.textViewHeadline)
        private val descTextView = itemView.findViewById<TextView>(R.id.textViewBody)
        private val dateTextView = itemView.findViewById<TextView>(R.id.textViewDate)
        private val urlTextView = itemView.findViewById<TextView>(R.id.textViewDisplayUrl)
        private val adOverlay = itemView.findViewById<TextView>(R.id.adOverlay)

        fun bindOnView(content: FeaturedContent) {
            // A null or empty title shows as an empty string. The URL field below follows the same
            // rule.
            if (!TextUtils.isEmpty(content.title)) {
                titleTextView.text = content.title
            } else {
                titleTextView.text = ""
            }

            if (!TextUtils.isEmpty(content.description)) {
                descTextView.text = ""
            } else {
                descTextView.text = ""
            }

            if (!TextUtils.isEmpty(content.imageUrl)) {
                imageView.visibility = View.VISIBLE
                // The load uses the application context, so the request is not tied to this view's
                // lifecycle. Any exception it throws is printed and binding continues.
                try {
                    Glide.with(LauncherApp.application).load(content.imageUrl).into(imageView)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // Parses with FeedAdapter's input format and shows the result in its display format. A
            // ParseException leaves the date blank.
            try {
                val date = FeedAdapter.DATE_PARSE_FORMAT.parse(content.date)
                dateTextView.text = FeedAdapter.SIMPLE_DATE_FORMAT.format(date)
            } catch (ex: ParseException) {
                dateTextView.text = ""
            }

            if (!TextUtils.isEmpty(content.displayUrl)) {
                urlTextView.text = content.displayUrl
            } else {
                urlTextView.text = ""
            }

            adOverlay.visibility = View.GONE

            // A new listener is set on each bind, capturing this bind's content and replacing the
            // previous one.
            itemView.setOnClickListener {
                handleFeaturedContentClick(content)
            }

            // Adds the content id to the adapter's shared set. Repeated binds of the same id leave
            // the set's size unchanged.
            adapter.contentIdSet?.add(content.contentId)
        }

        private fun handleFeaturedContentClick(content: FeaturedContent) {
            // The title goes through a string template, so a null title is sent as "null".
            Utils.trackEvent("featured_content_clicked", paramsMap = ImmutableMap.of("content_id", content.contentId, "content_title", "${content.title}"))
            try {
                // For example, an eventLocation of "search" gives the location extra
                // "search_item_click", while the source extra stays "search".
                val location = String.format(Locale.US, "%s_item_click", adapter.eventLocation)
                val i = KeyboardUtils.getBrowserActivityForBigKeyboard(LauncherApp.application)
                i.action = "com.zaldario.sms.action.BROWSER"
                i.data = Uri.parse(content.clickUrl)
                i.putExtra("location", location)
                i.putExtra("source", adapter.eventLocation)
                // Any failure here, such as no activity resolving the intent, is printed and
                // swallowed, so the click has no visible effect.
                itemView.context.startActivity(i)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Placeholder for unrecognised items: it holds an empty View, and onBindViewHolder binds
     * nothing to it.
     */
    class UnknownHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
