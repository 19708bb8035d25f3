/*
 * Adapts a paged list of SMS threads into inbox rows for a RecyclerView, and optionally inserts ad
 * rows between them. The ad setup (mAdUnit, plus showMultipleAds and adPos from the experiment
 * manager) decides displayType. From that, getItemCount adds ad slots, getItemViewType marks them,
 * and getAdAwarePosition turns an adapter position back into an index into the paged list. Thread
 * rows are filled by bindSMSThread. Long-press and tap listeners run a delete-selection mode whose
 * state is shared across all rows through isDeleteMode and the smsThreadsToDelete lists. Selection
 * changes, spam long-presses and chat opens are reported to the SMSThreadListener given at
 * construction.
 */
package com.veldaren.rocketl.customcontent.sms.inbox

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.preference.PreferenceManager
import android.telephony.PhoneNumberUtils
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.ads.AdManager
import com.veldaren.rocketl.ads.AdMediationManager
import com.veldaren.rocketl.ads.AdMobAdUnit
import com.veldaren.rocketl.ads.AdUnit
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.model.MmsMessage
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.experiments.ExperimentManager
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Instant
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.Years
import timber.log.Timber

/**
 * This is an adapter for the inbox list
 */
class SmsInboxAdapter(private val context: Context, private val smsThreadListener: SMSThreadListener) : PagedListAdapter<SMSThread, RecyclerView.ViewHolder>(
        DIFF_CALLBACK) {

    /**
     * First native ad slot. When this or secondAdmobNativeAd is non-null, every ad row is created
     * with the native ad frame layout instead of the sponsored layout.
     */
    var firstAdmobNativeAd: AdUnit? = null

    var secondAdmobNativeAd: AdUnit? = null

    /**
     * Each mediation manager is paired with the ad of the same ordinal and is used when that ad is
     * wrapped into a row in onBindViewHolder.
     */
    var firstAdmobNativeMediationManager: AdMediationManager? = null
    var secondAdmobNativeMediationManager: AdMediationManager? = null
    /**
     * Created lazily from the first parent passed to onCreateViewHolder and reused for every later
     * row.
     */
    private var layoutInflater: LayoutInflater? = null
    /**
     * Whether this is null decides displayType, so it must be set before the list is laid out for
     * any ad rows to appear.
     */
    private var mAdUnit: AdUnit? = null
    private var mAdManager: AdManager? = null
    private val formatter1: SimpleDateFormat
    private val formatter2: SimpleDateFormat
    private val formatter3: SimpleDateFormat
    private val colorGenerator: ColorGenerator
    private var transformation: CircleCrop? = null
    private var options: RequestOptions? = null
    /**
     * When true, a tap on a thread row toggles its selection instead of opening the chat.
     */
    var isDeleteMode = false
    /**
     * An empty string means no search is active. A non-empty value trims and highlights matches in
     * the sender and snippet, and makes openChat pass the last message id.
     */
    var searchQuery: String
    /**
     * Thread objects selected for deletion, kept in step with smsThreadsToDelete.
     */
    var smsThreadsToDeleteData: ArrayList<SMSThread>
    /**
     * Ids of the selected threads. This same list instance is handed to
     * SMSThreadListener.onThreadChange, and rows read it to restore their selection look after
     * recycling.
     */
    var smsThreadsToDelete: ArrayList<String>

    /**
     * Adapter positions (not ad-aware indexes) recorded as threads are selected or unselected by
     * tap or long-press.
     */
    var smsThreadsToDeletePosition: ArrayList<Int>
    private val primaryMap: MutableMap<String, MutableMap<String, String>?>
    private val secondaryMap: MutableMap<String, MutableMap<String, String>?>
    private val prefs: SharedPreferences
    private val experimentManager: ExperimentManager
    /**
     * True only when the experiment enables several ads and gives an insert position above 1.
     * adPos then holds that position, which keeps adPos at 2 or more for the modulo and division
     * in the position math.
     */
    private var showMultipleAds = false
    private var adPos = 0
    private val builder: TextDrawable.IBuilder
    /**
     * While true, long-press on a thread row is not consumed and does not touch delete mode or
     * spam handling.
     */
    var isSearchModeActive = false
    /**
     * Glide request manager bound to the adapter's context, used for MMS image thumbnails. Avatars
     * load through Glide.with on the avatar view instead.
     */
    private val glide: RequestManager

    init {
        formatter1 = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        formatter2 = SimpleDateFormat("hh:mm aa", Locale.US)
        formatter3 = SimpleDateFormat("HH:mm", Locale.US)
        colorGenerator = ColorGenerator.MATERIAL
        searchQuery = ""
        smsThreadsToDeleteData = ArrayList()
        smsThreadsToDelete = ArrayList()
        smsThreadsToDeletePosition = ArrayList()
        primaryMap = LinkedHashMap()
        secondaryMap = LinkedHashMap()
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val app = LauncherAppState.getInstance()
        val settingsItemPresenter = SettingsItemPresenter.getInstance(context)
        experimentManager = app.experimentManager
        // Both conditions must hold. An insert position of 1 or less would make adPos - 1 zero or
        // negative in getItemCount, so the single-ad layout is kept in that case.
        if (experimentManager.showMultipleAdsInList() && experimentManager.adInsertPosition() > 1) {
            showMultipleAds = true
            adPos = experimentManager.adInsertPosition()
        }
        builder = TextDrawable.builder().beginConfig().withBorder(0).endConfig().round()
        glide = Glide.with(context)
        val smsInboxData = SMSInboxDataImpl(context)
        smsThreadsToDelete = ArrayList()
        smsThreadsToDeleteData = ArrayList()
    }


    /**
     * Setting a non-null unit switches displayType from no ads to one of the ad layouts. Callers
     * need to refresh the list afterwards for the new item count to take effect.
     */
    fun setAdUnit(adUnit: AdUnit?) {
        Timber.d("setAdUnit()")
        mAdUnit = adUnit
    }

    /**
     * The manager is only used together with mAdUnit, to wrap the sponsored row view in
     * onCreateViewHolder.
     */
    fun setAdManager(adManager: AdManager?) {
        Timber.d("setAdManager()")
        mAdManager = adManager
    }

    fun setAdStylingValue(value: String?) {
        Timber.d("setAdStylingValue()")
        value!!
    }

    fun setAdUnitButtonColor(value: String?) {
        Timber.d("setAdUnitButtonColor()")
        value!!
    }

    fun setAdUnitIconUrl(value: String?) {
        Timber.d("setAdUnitIconUrl()")
        value!!
    }

    fun setAdTextLines(lines: String?) {
        Timber.d("setAdTextLines()")
        lines!!
    }

    fun setAdUnitButtonTextColor(value: String?) {
        Timber.d("setAdUnitButtonTextColor()")
        value!!
    }

    fun setAdUnitButtonSize(value: String?) {
        Timber.d("setAdUnitButtonSize()")
        value!!
    }

    fun setAdUnitButtonRoundCorner(value: String?) {
        Timber.d("setAdUnitButtonRoundCorner()")
        value!!
    }

    /**
     * 0 when no ad unit is set. With a unit, CUSTOM_AD_LIST when multiple ads are enabled,
     * otherwise DEFAULT_AD. getItemCount, getItemViewType and getAdAwarePosition all branch on
     * this value.
     */
    private val displayType: Int
        get() = if (mAdUnit != null) {
            if (showMultipleAds) {
                CUSTOM_AD_LIST
            } else DEFAULT_AD
        } else 0

    /**
     * Creates one of three holder kinds. Thread rows use TYPE_SMS. Any other view type becomes a
     * native ad frame when either AdMob native ad is set, and a sponsored row otherwise.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }

        var holder: RecyclerView.ViewHolder
        if (viewType == TYPE_SMS) {
            lateinit var view: View
            try {
                view = layoutInflater!!.inflate(R.layout.item_sms_message, parent, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The holder looks up all its child views once here, so the inflated layout must
            // contain every id SMSHolder reads.
            val smsHolder = SMSHolder(view)
            holder = smsHolder
            smsHolder.checkbox.isClickable = false
            // Posted so the wrapper has been measured; the checkbox column then takes the row's
            // real height rather than its height before layout.
            smsHolder.inboxWrapper.post {
                val checkboxLayoutParams = smsHolder.checkboxWrapper.layoutParams as RelativeLayout.LayoutParams
                checkboxLayoutParams.height = smsHolder.inboxWrapper.height
                smsHolder.checkboxWrapper.layoutParams = checkboxLayoutParams
            }
            // Default tap behaviour for a new row. onBindViewHolder replaces this listener
            // whenever the row is bound in delete mode.
            smsHolder.itemView.setOnClickListener {
                openChat(view, smsHolder)
                smsThreadListener.onThreadClicked()
            }
        } else if (firstAdmobNativeAd != null || secondAdmobNativeAd != null) {
            // The frame starts empty. onBindViewHolder adds the chosen native ad view into its
            // container.
            val view = layoutInflater?.inflate(R.layout.item_inbox_native_ad_frame, parent, false)
            holder = AdmobNativeAdHolder(view, parent)
        } else {
            var view = layoutInflater!!.inflate(R.layout.item_sms_msg_sponsored_redesigned, parent, false)
            // Only when both an ad unit and an ad manager are set is the inflated row replaced by
            // the view the unit wraps around it.
            mAdUnit?.let { adUnit -> mAdManager?.let { adManager -> view = adUnit.wrapView(view.context, view, adManager) } }

            // The holder is built on the possibly wrapped view, so its findViewById calls search
            // inside the wrapper.
            holder = SponsoredHolder(view)
            view.visibility = View.VISIBLE
        }

        return holder
    }

    /**
     * Fills a sponsored row from the ad unit and does nothing when it is null. An ad with HTML
     * override hides all native fields. Otherwise the fields are shown and filled, and
     * positionText gets position / 5 + 1, so position 10 shows "3".
     */
    private fun bindNativeAd(holder: SponsoredHolder, position: Int, nativeAd: AdUnit?) {
        if (nativeAd != null) {
            if (!TextUtils.isEmpty(nativeAd.htmlOverride)) {

                // The ad renders its own HTML content, so the native fields are hidden.

                holder.iconIv.visibility = View.GONE
                holder.senderTv.visibility = View.GONE
                holder.subjectTv.visibility = View.GONE
                holder.hotspotTv.visibility = View.GONE
                holder.labelTv.visibility = View.GONE
                if (holder.ctaButton != null) {
                    holder.ctaButton!!.visibility = View.GONE
                }
            } else {
                // In case of native ad display.
                holder.positionText.text = "${position / 5 + 1}"
                holder.iconIv.visibility = View.VISIBLE
                holder.senderTv.visibility = View.VISIBLE
                holder.subjectTv.visibility = View.VISIBLE
                holder.hotspotTv.visibility = View.VISIBLE
                holder.labelTv.visibility = View.GONE
                if (holder.ctaButton != null) {
                    holder.ctaButton!!.visibility = View.VISIBLE
                }
                val advertiserString = nativeAd.advertiser
                val headlineString = nativeAd.headline
                // The letter comes from the advertiser, then from the headline if the advertiser
                // is null, and is "A" when both are null.
                var firstLetter: String? = advertiserString?.substring(0, 1)?.toUpperCase()
                if (firstLetter == null) {
                    firstLetter = headlineString?.substring(0, 1)?.toUpperCase() ?: "A"
                }
                val color = colorGenerator.getColor(firstLetter)
                builder.build(firstLetter, color)
                holder.senderTv.text = headlineString
                holder.subjectTv.text = if (nativeAd.subject != null) "" + nativeAd.subject else ""
                holder.hotspotTv.text = if (nativeAd.hotspot != null) nativeAd.hotspot else ""

                if (holder.ctaButton != null) {
                    holder.ctaButton!!.text = nativeAd.callToAction
                }

                holder.labelTv.text = "Sponsored"
            }
        }
    }

    /**
     * Dispatches on the holder kind. Sponsored rows bind mAdUnit, native frames get one of the two
     * AdMob ads added, and thread rows are bound and wired for selection and long-press.
     */
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        if (vh is SponsoredHolder) {
            bindNativeAd(vh, position, mAdUnit)
        } else if (vh is AdmobNativeAdHolder) {
            var ad: AdUnit? = null
            var adManager: AdMediationManager? = null

            // Even positions prefer the first ad and odd positions the second, each falling back
            // to the other when its own is null. With adPos 5 the ad rows at 0, 5 and 10 get
            // first, second, first.
            if (position % 2 == 0) {
                if (firstAdmobNativeAd == null) {
                    ad = secondAdmobNativeAd
                    adManager = secondAdmobNativeMediationManager
                } else {
                    ad = firstAdmobNativeAd
                    adManager = firstAdmobNativeMediationManager
                }
            } else {
                if (secondAdmobNativeAd == null) {
                    ad = firstAdmobNativeAd
                    adManager = firstAdmobNativeMediationManager
                } else {
                    ad = secondAdmobNativeAd
                    adManager = secondAdmobNativeMediationManager
                }
            }

            if (ad != null) {
                // A fresh ad view is inflated without a parent and wrapped by the ad unit. It is
                // added only when a mediation manager exists for the chosen slot.
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.item_inbox_native_ad, null, false)
                adManager?.let {
                    val adView = ad?.wrapView(context, view, it)
                    adView!!.visibility = View.VISIBLE

                    Timber.d("Adding ad ${ad?.adId} to container ${vh.container?.id}")
                    vh.container?.addView(adView)

                    // Here the chosen ad must be an AdMobAdUnit, because any other AdUnit makes
                    // this cast throw. The tracked event carries the adapter position as its
                    // label.
                    val mobAd = ad as AdMobAdUnit
                    Timber.d("recording custom impression for position $position for response id ${mobAd.responseId}")
                    val p = position.toString()
                    Utils.trackEvent("admob_inbox_native_ad_custom_impression", p, mobAd.dataParams)
                }
            }
        } else if (vh is SMSHolder) {
            // Content is bound before the selection state so the delete-mode look is applied on
            // top of the freshly bound row.
            bindSMSThread(vh, position)

            if (isDeleteMode) {
                animateViewToDeleteMode(true, vh, position)
                // Replaces the creation-time tap listener on this row. Its position is the one
                // captured at bind time, and outside delete mode it still opens the chat.
                vh.itemView.setOnClickListener(View.OnClickListener {
                    try {
                        if (isDeleteMode) {
                            val item = getItem(getAdAwarePosition(position))
                            // The visible selection overlay decides whether this tap unselects or
                            // selects. Each branch acts only when the id list agrees, which keeps
                            // the overlay, the id list and the data list in step.
                            if (vh.selectedView.visibility == View.VISIBLE) {
                                if (item != null && smsThreadsToDelete.contains(item.id)) {
                                    vh.selectedView.visibility = View.GONE
                                    vh.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                                    smsThreadsToDelete.remove(item.id)
                                    smsThreadsToDeleteData.remove(item)
                                    smsThreadListener.onThreadChange(smsThreadsToDelete)
                                    Timber.d("(isDeleteMode) Remove thread %s %s from delete list %s", item.id, item.msg, smsThreadsToDelete.toString())
                                    Timber.d("delete thread size : " + smsThreadsToDelete.size)
                                    smsThreadsToDeletePosition.remove(position)
                                    // Unselecting the last thread leaves delete mode and rebinds
                                    // every row so all overlays and backgrounds clear.
                                    if (smsThreadsToDelete.size == 0) {
                                        isDeleteMode = false
                                        notifyDataSetChanged()
                                    }
                                }
                            } else {
                                // Selecting adds the id and the thread, shows the overlay with the
                                // selection background, and reports the updated id list to the
                                // listener.
                                if (item != null && !smsThreadsToDelete.contains(item.id)) {
                                    vh.selectedView.visibility = View.VISIBLE
                                    vh.selectedView.bringToFront()
                                    vh.itemView.setBackgroundColor(Color.parseColor("#D7E2EF"))
                                    item.id?.let { smsThreadsToDelete.add(it) }
                                    smsThreadsToDeleteData.add(item)
                                    smsThreadListener.onThreadChange(smsThreadsToDelete)
                                    Timber.d("(isDeleteMode) Added thread %s %s to delete list %s", item.id, item.msg, smsThreadsToDelete.toString())
                                    smsThreadsToDeletePosition.add(position)
                                }
                            }
                        } else {
                            openChat(it, vh)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            } else {
                animateViewToDeleteMode(false, vh, position)
            }

            // Long-press is handled only outside search mode. It returns true to consume the
            // press, or false so search mode keeps default handling.
            vh.itemView.setOnLongClickListener {
                return@setOnLongClickListener if (!isSearchModeActive) {
                    Timber.d("onLongClick()")
                    try {
                        val item = getItem(getAdAwarePosition(position))
                        // Threads whose id is in the saved spam set, or that are flagged as spam,
                        // go to onThreadSpamBlock instead of toggling delete mode, and return
                        // before the full refresh below.
                        val spammedNumbers = prefs.getStringSet("sms_inbox_spamed", mutableSetOf<String>())
                        if (spammedNumbers != null && spammedNumbers.contains(item?.id)) {
                            Timber.d("onLongClick() it is a spam item")
                            item?.let { smsThreadListener.onThreadSpamBlock(it) }
                            return@setOnLongClickListener true
                        } else if (item != null && item.isSpamThread) {
                            Timber.d("onLongClick() it is a potential spam item")
                            item?.let { smsThreadListener.onThreadSpamBlock(it) }
                            return@setOnLongClickListener true
                        } else if (isDeleteMode) {
                            // A long-press while already in delete mode leaves it and clears the
                            // selections, then reports the now-empty list.
                            isDeleteMode = false
                            Timber.d("Is in delete mode: %s", isDeleteMode)
                            smsThreadsToDelete.clear()
                            smsThreadsToDeleteData.clear()
                            smsThreadListener.onThreadChange(smsThreadsToDelete)
                        } else {
                            // Entering delete mode selects the long-pressed thread right away, so
                            // the selection list is never empty while the mode is on.
                            isDeleteMode = true
                            Timber.d("Is in delete mode: %s", isDeleteMode)
                            val item = getItem(getAdAwarePosition(position))

                            if (item != null && !smsThreadsToDelete.contains(item.id)) {
                                item.id?.let { smsThreadsToDelete.add(it) }
                                smsThreadsToDeleteData.add(item)
                                smsThreadListener.onThreadChange(smsThreadsToDelete)
                                Timber.d("Added thread %s %s %s to delete list %s", item.id, item.msg, getAdAwarePosition(position), smsThreadsToDelete.toString())
                                smsThreadsToDeletePosition.add(position)
                            }
                        }
                        // Every row is rebound because the mode change alters the look and tap
                        // behaviour of all visible thread rows, not just this one.
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    true
                } else false
            }
        }
    }

    /**
     * Opens the chat for the thread under the holder and records the tap in two analytics services
     * first.
     */
    private fun openChat(view: View, vh: SMSHolder) {
        Utils.trackEvent("sms_message_tapped", "inbox")
        FirebaseAnalytics.getInstance(view.context)
                .logEvent("sms_message_tapped", null)

        // Uses the holder's current adapter position rather than the one from bind time, and
        // returns when the holder no longer has a position (-1).
        val position = vh.adapterPosition
        if (position <= -1) {
            return
        }

        try {
            val item = getItem(getAdAwarePosition(position))
            // Removing the id from unreadMarkSet ends its forced unread styling in bindSMSThread.
            unreadMarkSet.remove(item?.id)
            if (item != null) {
                Timber.d("Selected thread %s position %s", item.id, getAdAwarePosition(position))
            }

            // The view's context is cast to Activity to start the chat for a result. A
            // non-Activity context throws, and the catch below logs it.
            val intent = Intent(view.context, SMSChatActivity::class.java)
            intent.putExtra("thread", item)
            // During a search the chat also receives the id of the thread's last message.
            if (searchQuery != "") {
                intent.putExtra("searched_message", item?.lastMessage?.id)
            }
            (view.context as Activity).startActivityForResult(intent, 241)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies the selection look to a thread row. In delete mode it follows smsThreadsToDelete, so
     * a selection survives the row being recycled while scrolling. Outside delete mode every row
     * is reset to white with no overlay.
     */
    private fun animateViewToDeleteMode(isDeleteMode: Boolean, vh: SMSHolder, position: Int) {
        if (isDeleteMode) {
            val item = getItem(getAdAwarePosition(position))
            if (item != null) {
                if (smsThreadsToDelete.contains(item.id)) {
                    vh.selectedView.visibility = View.VISIBLE
                    vh.selectedView.bringToFront()
                    vh.itemView.setBackgroundColor(Color.parseColor("#D7E2EF"))
                    Timber.d("Delete thread %s position %s", item.id, getAdAwarePosition(position))
                } else {
                    vh.selectedView.visibility = View.GONE
                    vh.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                }
            }
        } else {
            vh.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            vh.selectedView.visibility = View.GONE
        }
    }

    /**
     * Leaves delete mode with new, empty lists instead of clearing the old ones, so a list already
     * passed to onThreadChange keeps its contents. It does not rebind rows.
     */
    fun resetThreadToDelete() {
        isDeleteMode = false
        smsThreadsToDelete = ArrayList()
        smsThreadsToDeleteData = ArrayList()
        smsThreadsToDeletePosition = ArrayList()
    }

    /**
     * Fills a thread row: pin and sleep markers, avatar, read-state styling, sender and snippet
     * text with search trimming and highlighting, MMS preview, reaction emoji, relative time and
     * spam styling. Every view is set on each call because rows are recycled.
     */
    @SuppressLint("CheckResult")
    private fun bindSMSThread(vh: SMSHolder, position: Int) {
        val thread = getItem(getAdAwarePosition(position))
        if (thread == null) {
            return
        }
        // A null address becomes empty, so the colour generator and number formatting below always
        // get a string.
        val address = if (thread.address == null) "" else thread.address

        val pinImageView = vh.itemView.findViewById<ImageView>(R.id.pin_tag_image)
        val isPinned = thread.isPinned
        Timber.i("is pinned: $isPinned $position")
        if (isPinned) pinImageView.visibility = View.VISIBLE
        else pinImageView.visibility = View.GONE

        val isSlept = thread.isSlept
        Timber.i("is isSlept: $isSlept $position")
        val slept = vh.itemView.findViewById<ImageView>(R.id.inbox_item_sleep)
        if (isSlept) slept.visibility = View.VISIBLE
        else slept.visibility = View.GONE


        // Binding stops here if the placeholder drawable cannot be loaded.
        var defaultPhotoResource: Drawable? = ContextCompat.getDrawable(vh.itemView.context, R.drawable.bg_sms_person)
                ?: return

        val primaryColor = colorGenerator.getColor(address)
        val secondaryColor = darkenColor(primaryColor)
        var strokeColors = intArrayOf(primaryColor, secondaryColor)
        var gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, strokeColors)

        var contactPhotoResource: String? = ""
        var chatTag: String = ""
        var hasIncorrectImage = false


        // The avatar depends on recipient count. Groups get the group drawable and a random
        // gradient, which can change on each bind. A single recipient can get initials and a
        // colour from the contact name. Otherwise the person drawable and address colour stay.
        thread.chatRecipients?.let { receipents ->
            if (receipents.size > 1) {
                defaultPhotoResource = ContextCompat.getDrawable(vh.itemView.context, R.drawable.bg_sms_group)
                        ?: return
                // These inner values shadow the outer colours; only gradientDrawable is carried
                // out of the block.
                val primaryColor = colorGenerator.getRandomColor()
                val secondaryColor = darkenColor(primaryColor)
                val strokeColors = intArrayOf(primaryColor, secondaryColor)
                gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, strokeColors)

            } else if (receipents.size == 1) {
                val contactName = thread.contactName
                contactPhotoResource = thread.contactPhotoUri

                if (contactName != null) {
                    // Two initials only apply in the messenger launcher and when the trimmed name
                    // has a space. For example "Ana Lopez" gives "AL". If reading either part
                    // throws, the first character of the name is used instead.
                    if (contactName.trim().contains(" ") && LauncherUtils.isMessengerLauncher()) {
                        try {
                            val firstName = contactName.split(" ").toTypedArray()[0].substring(0, 1).toUpperCase()
                            val lastName = contactName.split(" ").toTypedArray()[1].substring(0, 1).toUpperCase()
                            chatTag = firstName + lastName
                        } catch (e: Exception) {
                            chatTag = contactName.substring(0, 1).toUpperCase()
                        }
                    } else {
                        chatTag = contactName.substring(0, 1).toUpperCase()
                    }
                    if (LauncherUtils.isMessengerLauncher()) {
                        // A photo that can't be opened is shown as the initials instead.
                        if (!TextUtils.isEmpty(contactPhotoResource)) {
                            // The stream is opened only to check that the photo URI is readable
                            // and is closed at once. A null stream or any exception marks the
                            // image as incorrect.
                            var contactStream: InputStream? = null
                            try {
                                contactStream = context.contentResolver.openInputStream(Uri.parse(contactPhotoResource))
                                contactStream?.close()
                            } catch (e: Exception) {
                            }
                            hasIncorrectImage = contactStream == null
                        } else {
                            // In the messenger launcher, a contact with no photo URI also falls
                            // back to initials. Outside it, hasIncorrectImage stays false.
                            hasIncorrectImage = true
                        }
                        val primaryColor = colorGenerator.getColor(contactName)
                        val secondaryColor = darkenColor(primaryColor)
                        val strokeColors = intArrayOf(primaryColor, secondaryColor)
                        gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, strokeColors)
                    }
                }
            }
        }

        // The gradient background is set in every case; the photo, drawable or initials are drawn
        // in front of it.
        vh.avatarBackground.setImageDrawable(gradientDrawable)

        // Three outcomes: no photo URI and no failed check shows the default drawable, a usable
        // photo is loaded circle-cropped, and a failed or missing photo shows the initials text.
        if (TextUtils.isEmpty(contactPhotoResource) && !hasIncorrectImage) {
            vh.avatarImageView.setImageDrawable(defaultPhotoResource)
            vh.avatarTextView.visibility = View.GONE
            vh.avatarImageView.visibility = View.VISIBLE
            vh.avatarImageView.bringToFront()

        } else if (!hasIncorrectImage) {
            vh.avatarTextView.visibility = View.GONE
            vh.avatarImageView.visibility = View.VISIBLE
            if (transformation == null) {
                transformation = CircleCrop()
            }
            // The default drawable is used as placeholder, error and fallback image, and the 0.7
            // size multiplier loads the photo at reduced resolution.
            options = RequestOptions().centerCrop().transform(transformation!!).placeholder(defaultPhotoResource)
                    .error(defaultPhotoResource).fallback(defaultPhotoResource).sizeMultiplier(0.7f)
            Glide.with(vh.avatarImageView).setDefaultRequestOptions(options!!)
                    .load(Uri.parse(contactPhotoResource)).into(vh.avatarImageView)

            vh.avatarImageView.bringToFront()
        } else {
            vh.avatarTextView.text = chatTag
            vh.avatarImageView.visibility = View.GONE
            vh.avatarTextView.visibility = View.VISIBLE
            vh.avatarTextView.bringToFront()
        }
        val readState = thread.readState
        val openSansRegular = ResourcesCompat.getFont(context, R.font.inbox_roboto_regular)
        val openSansBold = ResourcesCompat.getFont(context, R.font.inbox_roboto_medium)
        val openSansExtraBold = ResourcesCompat.getFont(context, R.font.inbox_roboto_black)
        val openSansSemiBold = ResourcesCompat.getFont(context, R.font.inbox_roboto_light)
        val textColorDark = ContextCompat.getColor(context, R.color.mh_text_dark)
        val textColorLight = ContextCompat.getColor(context, R.color.mh_text_light)
        // A thread is styled as unread when its read state is false or its id is still in
        // unreadMarkSet. Both branches set every styled property so a recycled row never keeps the
        // other style.
        if (!readState || unreadMarkSet.contains(thread.id)) {
            vh.senderTv.typeface = openSansExtraBold
            vh.timeTv.typeface = openSansRegular
            vh.snippetTv.setTextColor(textColorDark)
            vh.timeTv.setTextColor(textColorDark)
            vh.notificationIv.visibility = View.VISIBLE
        } else {
            vh.senderTv.typeface = openSansBold
            vh.timeTv.typeface = openSansSemiBold
            vh.snippetTv.setTextColor(textColorLight)
            vh.timeTv.setTextColor(textColorLight)
            vh.notificationIv.visibility = View.INVISIBLE
        }

        PhoneNumberUtils.formatNumber(address, Locale.getDefault().country)
        var tags = ""
        // The recipient list's string form with brackets removed, so [Ana, Ben] becomes "Ana,
        // Ben". The sender is left empty when there are no recipients.
        if (thread.chatRecipients != null) {
            tags = thread.chatRecipients!!.toString().replace("[", "")
                    .replace("]", "")
        }
        vh.senderTv.text = tags

        // The text is lowercased but the query is not, so only a lowercase searchQuery finds a
        // match. A match starting past index 12 is brought into view by keeping 7 characters
        // before it: index 20 shows "... " followed by the text from index 13.
        if (searchQuery != "") {
            val tv = vh.senderTv.text.toString().toLowerCase()
            var holderText = tv.indexOf(searchQuery)
            if (holderText > 12) {
                vh.senderTv.text = "..." + " " + vh.senderTv.text.toString().substring(holderText - 7)
            }
            setHighLightedText(vh.senderTv, searchQuery)
        }


        vh.subjectTv.visibility = View.GONE
        // A null message shows as an empty snippet. An MMS first part may replace it below.
        val message = thread.msg?:""
        vh.snippetTv.text = message
        if (searchQuery != "") {
            val tv = vh.snippetTv.text.toString().toLowerCase()
            var holderText = tv.indexOf(searchQuery)

            if (holderText > 12) {
                vh.snippetTv.text = "..." + " " + vh.snippetTv.text.toString().substring(holderText - 7)
            }
            setHighLightedText(vh.snippetTv, searchQuery)
        }
        // Hidden by default so a recycled row never keeps an earlier thumbnail; only an image part
        // shows it again.
        vh.snippetIv.visibility = View.GONE
        val mmsMessage = thread.lastMessage
        val content = (mmsMessage as? MmsMessage)?.content
        // Only the first part of an MMS decides the preview. A text part shows its data when that
        // is a String, an image shows a label and a rounded thumbnail, and a video shows a label.
        if (content != null && content.size > 0) {
            val part = content.first()
            if (part != null) {
                if (thread.lastMessage is MmsMessage) {
                    if (part.type.isText) {
                        if (part.data is String) {
                            vh.snippetTv.text = part.data as String
                        }
                    } else if (part.type.isImage) {
                        vh.snippetTv.text = "\uD83D\uDCF7 Photo"
                        vh.snippetIv.visibility = View.VISIBLE

                        val requestOptions = RequestOptions().transforms(CenterCrop(), RoundedCorners(12))

                        glide.load(part.data).apply(requestOptions).into(vh.snippetIv)
                    } else if (part.type.isVideo) {
                        vh.snippetTv.text = "\uD83C\uDF9E Video"
                    }
                }
            }
        }
        // Reads back the final snippet, whether from the message, an MMS part or search trimming,
        // so the reaction rewrite applies to any of them.
        var text = vh.snippetTv.text.toString()

        // Reaction messages are shown with the matching emoji in place of the verb.
        if (text.startsWith("Laughed at \"") && text.endsWith("\"")) {
            text = String(Character.toChars(0x1F602)) + text.removePrefix("Laughed at")
        } else if (text.startsWith("Emphasized \"") && text.endsWith("\"")) {
            text = String(Character.toChars(0x2757)) + text.removePrefix("Emphasized")
        } else if (text.startsWith("Questioned \"") && text.endsWith("\"")) {
            text = String(Character.toChars(0x2753)) + text.removePrefix("Questioned")
        } else if (text.startsWith("Disliked \"") && text.endsWith("\"")) {
            text = String(Character.toChars(0x1F44E)) + text.removePrefix("Disliked")
        } else if (text.startsWith("Liked \"") && text.endsWith("\"")) {
            text = String(Character.toChars(0x1F44D)) + text.removePrefix("Liked")
        } else if (text.startsWith("Loved \"") && text.endsWith("\"")) {
            text = String(Character.toChars(0x2764)) + text.removePrefix("Loved")
        }

        vh.snippetTv.text = text

        bindDate(vh, thread)

        // The same saved set of spam-marked thread ids that long-press checks.
        val setData = prefs.getStringSet("sms_inbox_spamed", setOf<String>())

        // Spam styling replaces the sender text. A flagged thread shows "Potential Spam", upgraded
        // to "Spam" when its id is also saved. A saved id alone also shows "Spam".
        if (thread.isSpamThread) {

            vh.threadLayout.background = ResourcesCompat.getDrawable(context.resources, R.drawable.item_sms_spam_thread_bg, null)
            vh.senderTv.text = "Potential Spam"
            if (setData != null && setData.contains(thread.id)) {
                vh.senderTv.text = "Spam"
            }
        } else if (setData != null && setData.contains(thread.id)) {
            vh.threadLayout.setBackground(ResourcesCompat.getDrawable(context.resources, R.drawable.item_sms_spam_thread_bg, null))
            vh.senderTv.text = "Spam"
        } else {
            // Non-spam rows get the normal background back, since a recycled row may have had the
            // spam one.
            vh.threadLayout.background = ResourcesCompat.getDrawable(context.resources, R.drawable.bg_button_white, null)
            vh.senderTv.text = vh.senderTv.text.toString()//reset text if none of the above
        }
    }

    /**
     * Scales the HSV value by 0.8 while keeping hue and saturation, so a colour at value 1.0 drops
     * to 0.8. It supplies the lower stop of the avatar gradients.
     */
    private fun darkenColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f // value component
        return Color.HSVToColor(hsv)
    }

    /**
     * Highlights each case-insensitive match of the query that starts the text or follows a space,
     * so matches inside a word stay plain. Any exception leaves the text as it was before the
     * failing step.
     */
    private fun setHighLightedText(tv: TextView, textToHighlight: String) {
        try {
            val tvt = tv.text.toString().toLowerCase()
            var ofe = tvt.indexOf(textToHighlight, 0)
            val wordToSpan: Spannable = SpannableString(tv.text)
            var ofs = 0
            // ofs advances to one past each match, so overlapping matches are found too. The loop
            // ends when no further match exists.
            while (ofs < tvt.length && ofe != -1) {
                ofe = tvt.indexOf(textToHighlight, ofs)
                if (ofe == -1) break else {
                    // set color here
                    if (ofe == 0 || ofe != 0 && ofe - 1 >= 0 && tvt.toCharArray()[ofe - 1] == ' ') {
                        // The span covers exactly the query's length from the match start.
                        wordToSpan.setSpan(
                                BackgroundColorSpan(ContextCompat.getColor(context, R.color.inbox_highlight_color)),
                                ofe, ofe + textToHighlight.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // The text is set again after each match so the view shows all spans added so
                    // far.
                    tv.setText(wordToSpan, TextView.BufferType.SPANNABLE)
                    ofs = ofe + 1
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Maps an adapter position to an index in the paged list by subtracting the ad rows before it.
     * With adPos 5 the ads sit at 0, 5 and 10, so position 1 maps to 0, 4 to 3, 6 to 4 and 9 to 7.
     * The single-ad layout subtracts 1. Position 0 always maps to 0.
     */
    private fun getAdAwarePosition(position: Int): Int {
        return if (displayType == CUSTOM_AD_LIST) {
            if (position > 0) {
                position - position / adPos - 1
            } else 0
        } else if (displayType == DEFAULT_AD) {
            if (position > 0) {
                position - 1
            } else 0
        } else position
    }

    /**
     * Shows how long ago the thread was last active, e.g. "3d" or "Now".
     */
    private fun bindDate(vh: SMSHolder, thread: SMSThread) {
        // Rows with no time are left with whatever time text they had.
        val time = thread.time?: return
        try {
            var timeSince: String
            val start = Instant(time)
            val end = Instant()

            // The coarsest unit with a non-zero count wins. For example, 26 hours ago has no whole
            // year or month but one whole day, so it shows "1d". Less than a minute, or a time in
            // the future, shows "Now".
            val years = Years.yearsBetween(start, end)
            if (years.years > 0) timeSince = "${years.years}y"
            else {
                val months = Months.monthsBetween(start, end)
                if (months.months > 0) timeSince = "${months.months}mo"
                else {
                    val days = Days.daysBetween(start, end)
                    if (days.days > 0) timeSince = "${days.days}d"
                    else {
                        val hours = Hours.hoursBetween(start, end)
                        if (hours.hours > 0) timeSince = "${hours.hours}h"
                        else {
                            val minutes = Minutes.minutesBetween(start, end)
                            timeSince =
                                if (minutes.minutes > 0) "${minutes.minutes}m"
                                else "Now"
                        }
                    }
                }
            }
            vh.timeTv.text = timeSince
        } catch (e: Exception) {
            vh.timeTv.text = ""
        }
    }

    /**
     * In the multi-ad layout every position divisible by adPos is an ad, including 0. In the
     * single-ad layout only position 0 is an ad. Without an ad unit every row is a thread.
     */
    override fun getItemViewType(position: Int): Int {
        return if (displayType == CUSTOM_AD_LIST) {
            if (position % adPos == 0 && position < itemCount) TYPE_AD else TYPE_SMS
        } else if (displayType == DEFAULT_AD) {
            if (position == 0) TYPE_AD else TYPE_SMS
        } else TYPE_SMS
    }

    /**
     * Adds one ad slot for each adPos - 1 threads plus one. With adPos 5 and 8 threads: 8 + (8 / 4
     * + 1) = 11 rows, with ads at 0, 5 and 10 and threads in the other 8. The single-ad layout
     * adds exactly one row.
     */
    override fun getItemCount(): Int {
        val i = super.getItemCount()
        return if (displayType == CUSTOM_AD_LIST) {
            i + (i / (adPos - 1) + 1)
        } else if (displayType == DEFAULT_AD) {
            i + 1
        } else i
    }

    /**
     * Holds the child views of a thread row, looked up once when the holder is created.
     */
    inner class SMSHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: CardView = itemView.findViewById(R.id.avatar)
        val avatarTextView: TextView = itemView.findViewById(R.id.avatarText)
        val avatarImageView: ImageView = itemView.findViewById(R.id.avatarImage)
        val avatarBackground: ImageView = itemView.findViewById(R.id.avatarBg)
        val selectedView: LinearLayout = itemView.findViewById(R.id.selectedView)
        val notificationIv: ImageView = itemView.findViewById(R.id.notification)
        val subjectTv: TextView = itemView.findViewById(R.id.subject)
        val senderTv: TextView = itemView.findViewById(R.id.sender)
        val snippetTv: TextView = itemView.findViewById(R.id.snippet)
        val snippetIv: ImageView = itemView.findViewById(R.id.snippet_iv)
        val timeTv: TextView = itemView.findViewById(R.id.time)
        /**
         * The wrapper's measured height is copied to the checkbox wrapper after layout in
         * onCreateViewHolder.
         */
        val inboxWrapper: RelativeLayout = itemView.findViewById(R.id.rl_adapter_sms_inbox_wrapper)
        val checkboxWrapper: FrameLayout = itemView.findViewById(R.id.fl_adapter_sms_inbox_checkbox_wrapper)
        val checkbox: AppCompatCheckBox = itemView.findViewById(R.id.cb_adapter_sms_inbox)
        val threadLayout: ConstraintLayout = itemView.findViewById(R.id.threadLayout)

    }

    /**
     * Holds the views of a sponsored ad row that bindNativeAd fills or hides.
     */
    inner class SponsoredHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconIv: ImageView
        val subjectTv: TextView
        val senderTv: TextView
        val hotspotTv: TextView
        val ctaButton: Button? = null
        val labelTv: TextView
        val positionText: TextView

        init {
            iconIv = itemView.findViewById(R.id.spon_iv)
            subjectTv = itemView.findViewById(R.id.spon_subject)
            senderTv = itemView.findViewById(R.id.spon_sender)
            hotspotTv = itemView.findViewById(R.id.spon_hotspot)
            labelTv = itemView.findViewById(R.id.spon_ad_label)
            positionText = itemView.findViewById(R.id.positionText)
        }
    }

    /**
     * The view passed in must be non-null, since it is asserted with !!.
     */
    inner class AdmobNativeAdHolder(view: View?, parent: ViewGroup) : RecyclerView.ViewHolder(view!!) {

        val container: FrameLayout?

        init {
            container = itemView.findViewById(R.id.frameLayout_ad_view_container)
            // Replaces the layout's fixed id with a random one at runtime, so containers in
            // different ad rows do not share the same id; the id also appears in the ad log line.
            if (container != null) container.id = Random().nextInt()
        }
    }

    /**
     * TYPE_AD and TYPE_SMS are view types returned by getItemViewType. CUSTOM_AD_LIST and
     * DEFAULT_AD are displayType values, and displayType 0 means no ads.
     */
    companion object {
        val TYPE_AD = 1
        private val CUSTOM_AD_LIST = 3
        private val DEFAULT_AD = 2
        private val TYPE_SMS = 0
        /**
         * The paged list matches threads by id only, and areContentsTheSame always returns false.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SMSThread>() {
            override fun areItemsTheSame(oldItem: SMSThread, newItem: SMSThread): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: SMSThread, newItem: SMSThread): Boolean {
                // Contents are always treated as changed so every thread is rebound.
                return false
            }
        }
    }

    /**
     * Callbacks from the inbox rows to their host.
     */
    interface SMSThreadListener {
        /**
         * Called after each selection change with the adapter's own id list, not a copy.
         */
        fun onThreadChange(smsThreadsToDelete: ArrayList<String>)
        /**
         * Called on long-press of a thread whose id is saved as spam or that is flagged as spam.
         */
        fun onThreadSpamBlock(item: SMSThread)
        /**
         * Called after a tap opens a chat through the listener set when the row is created.
         */
        fun onThreadClicked()
    }
}
