/*
 * Renders the presenter's mail list as RecyclerView rows. When an ad unit is set, it also places
 * sponsored rows, either once at the top or at every position divisible by adPos. getItemViewType,
 * getItemCount, getMails and the mail row's click handler each repeat the same position
 * arithmetic, so a change to ad placement must be made in all four together. The placement mode is
 * chosen in the init block from the experiment manager and read through getDisplayType. Mail rows
 * show a coloured letter avatar and either a time or a date, depending on whether the mail falls
 * on the current calendar day.
 */
package com.veldaren.rocketl.customcontent.email

import android.annotation.SuppressLint
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.ads.AdManager
import com.veldaren.rocketl.ads.AdUnit
import com.veldaren.rocketl.customcontent.email.base.InboxContract
import com.veldaren.rocketl.experiments.ExperimentManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import timber.log.Timber

/**
 * Holds no mail list of its own: each count, bind and click reads mInboxPresenter.mails at that
 * moment.
 */
class MailAdapter
(private val mInboxPresenter: InboxContract.InboxPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var sponsoredClickListener: SponsoredClickEvent? = null
    private var mailClickListener: MailClickEvent? = null
    // Whether this is null decides every ad branch: while it is null, only mails are shown and
    // adapter positions equal mail indices.
    var adUnit: AdUnit? = null
    // Used only together with adUnit, to wrap newly inflated sponsored views in
    // onCreateViewHolder.
    private var adManager: AdManager? = null

    fun getItems(): List<Mail> = mInboxPresenter.mails

    // One round, borderless letter-avatar builder shared by sender avatars and the sponsor's
    // initial.
    private val builder = TextDrawable.builder().beginConfig()
        .withBorder(0)
        .endConfig()
        .round()
    // The US locale keeps digits and AM/PM fixed whatever the device language; this pattern is
    // used for mails from other days, the next for mails from today.
    private val dateSdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
    private val timeSdf = SimpleDateFormat("hh:mm aa", Locale.US)
    private val colorGenerator = ColorGenerator.MATERIAL
    // Reused by every bind instead of creating calendars per row.
    private var mCurrentCalendar: Calendar = Calendar.getInstance()
    private val mMailCalendar: Calendar = Calendar.getInstance()
    private var showMultipleAds: Boolean = false

    @SuppressLint("SyntheticAccessor")
    private val appState: LauncherAppState = LauncherAppState.getInstance()
    @SuppressLint("SyntheticAccessor")
    private val experimentManager: ExperimentManager = appState.experimentManager

    // Repeated ads need an insert position above 1, because getItemCount divides by adPos - 1 and
    // a value of 1 would divide by zero.
    init {
        if (experimentManager.showMultipleAdsInList() && experimentManager.adInsertPosition() > 1) {
            showMultipleAds = true
            adPos = experimentManager.adInsertPosition()
        }
    }

    fun setAdManager(adManager: AdManager?) {
        this.adManager = adManager
    }

    // Ad rows get the CTA layout or the plain sponsored layout depending on the experiment flag;
    // every other view type gets the mail layout.
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        var itemVh: RecyclerView.ViewHolder? = null
        if (i == ViewTypes.AD) {
            var viewLayout = if (experimentManager.shouldShowCustomContentNativeAdUnitCta()) R.layout.item_message_sponsored_cta else R.layout.item_message_sponsored
            var view = LayoutInflater.from(parent.context).inflate(viewLayout, parent, false)
            // The view returned by wrapView replaces the inflated one from here on.
            if (adUnit != null && adManager != null) {
                view = adUnit!!.wrapView(view.context, view, adManager!!)
            }
            itemVh = SponsoredHolder(view)
            // A view that already has a parent cannot be attached by RecyclerView, so it is
            // detached first and then made visible.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
                view.visibility = View.GONE
            }
            view.visibility = View.VISIBLE
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
            itemVh = MailHolder(itemView)
        }
        return itemVh
    }

    // Sponsored rows are filled from the current adUnit at bind time; if adUnit is null, the
    // holder keeps what it showed before.
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, i: Int) {
        if (vh is SponsoredHolder) {
            val au = adUnit
            if (au != null) {
                // When the ad carries an HTML override, every native field, the label included, is
                // hidden.
                if (!TextUtils.isEmpty(au?.htmlOverride)) {
                    vh.iconIv.visibility = View.GONE
                    vh.senderTv.visibility = View.GONE
                    vh.subjectTv.visibility = View.GONE
                    vh.hotspotTv.visibility = View.GONE
                    vh.labelTv.visibility = View.GONE
                    vh.ctaButton?.visibility = View.GONE
                } else {
                    vh.iconIv.visibility = View.VISIBLE
                    vh.senderTv.visibility = View.VISIBLE
                    vh.subjectTv.visibility = View.VISIBLE
                    vh.hotspotTv.visibility = View.VISIBLE
                    vh.labelTv.visibility = View.GONE
                    vh.ctaButton?.visibility = View.VISIBLE

                    // The avatar letter is the advertiser's first letter, else the headline's,
                    // else "A"; for example, an advertiser "zeta" gives "Z" and the colour
                    // generated for "Z".
                    val sponsorName = au.advertiser?.substring(0, 1)?.toUpperCase()
                        ?: au.headline?.substring(0, 1)?.toUpperCase() ?: "A"
                    val sponsorColorHex = colorGenerator.getColor(sponsorName)
                    val logoBuilder = builder.build(sponsorName, sponsorColorHex)

                    vh.iconIv.setImageDrawable(logoBuilder)
                    vh.senderTv.text = au.headline ?: ""
                    vh.subjectTv.text = au.subject ?: ""
                    vh.hotspotTv.text = Html.fromHtml(au.hotspot ?: "")
                    vh.ctaButton?.text = au.callToAction
                    vh.labelTv.text = "Sponsored"
                }
            }

        } else {
            val itemVh = vh as MailHolder
            try {
                val mail = getMails(i)

                // Quotes are stripped from the sender for display and for the avatar letter; an
                // unread mail's sender is wrapped in bold tags.
                val senderName = mail.from?.replace("\"", "") ?: ""
                vh.senderTv.text = Html.fromHtml(if(mail.read) senderName else ("<b>${mail.from}</b>"))
                vh.subjectTv.text = mail.subject ?: ""
                vh.snippetTv.text =
                    mail.snippet?.let { Html.fromHtml(it) } ?: ""

                val drawable = getTextDrawable(senderName)
                vh.avatarIv.setImageDrawable(drawable)
                mCurrentCalendar.timeInMillis
                val currentDay = mCurrentCalendar[Calendar.DAY_OF_YEAR]
                val currentYear = mCurrentCalendar[Calendar.YEAR]
                // A missing timestamp is treated as now, so such a mail shows the time form.
                val time = mail.timestamp ?: System.currentTimeMillis()
                val cal = Date()
                mCurrentCalendar.time = cal
                val mailDate = Date(time)
                mMailCalendar.time = mailDate
                val mailDay = mMailCalendar[Calendar.DAY_OF_YEAR]
                val mailYear = mMailCalendar[Calendar.YEAR]
                // The same day-of-year and year means today, shown as hh:mm aa; anything else,
                // including the same day in another year, shows MM/dd/yyyy.
                if (currentDay == mailDay && currentYear == mailYear) {
                    vh.timeTv.text = timeSdf.format(mailDate)
                } else {
                    vh.timeTv.text = dateSdf.format(mailDate)
                }
            } catch (npe: Exception) {
                Timber.e(npe)
            }
        }
    }

    private var adPos: Int = 0

    // Maps an adapter position to an index in the mail list, skipping ad slots
    private fun getMails(i: Int): Mail {
        val mails = mInboxPresenter.mails
        if (adUnit != null) {
            when (getDisplayType()) {
                DisplayMode.AD_AT_BEGINNING -> {
                    return mails[i - 1]
                }
                DisplayMode.AD_EVERY_N_ITEM -> {
                    // One slot is subtracted for each ad at or before i; with adPos 5, position 6
                    // has ads at 0 and 5 before it and maps to 6 - 1 - 1 = 4.
                    return mails[i - i / adPos - 1]
                }
            }
        }
        return mails[i]
    }

    // An empty name falls back to "M"; the colour comes from the whole name, so the same sender
    // name always gets the same colour.
    private fun getTextDrawable(senderName: String?): TextDrawable {
        var name = senderName
        if (name?.length == 0) {
            name = "M"
        }

        return builder.build(
            if (name == null) "" else name.first().toUpperCase().toString(),
            colorGenerator.getColor(name ?: "")
        )
    }

    // In top mode only position 0 is an ad; in repeated mode every position divisible by adPos is
    // an ad, including 0.
    override fun getItemViewType(i: Int): Int {
        if (adUnit != null) {
            when (getDisplayType()) {
                DisplayMode.AD_AT_BEGINNING -> if (i == 0) {
                    return ViewTypes.AD
                }
                DisplayMode.AD_EVERY_N_ITEM -> {
                    if (i % adPos == 0) {
                        return ViewTypes.AD
                    }
                }
            }
        }
        return ViewTypes.MESSAGE
    }

    override fun getItemCount(): Int {
        val mails = mInboxPresenter.mails
        if (adUnit != null) {
            when (getDisplayType()) {
                DisplayMode.AD_AT_BEGINNING -> return mails.size + 1
                // With adPos 5 and 8 mails: 8 + 8 / 4 + 1 = 11 rows, with ads at 0, 5 and 10 and
                // mails in the other eight, matching getMails, which maps position 9 to index 7.
                DisplayMode.AD_EVERY_N_ITEM -> return mails.size + mails.size / (adPos - 1) + 1
            }
        }
        return mails.size
    }

    // showMultipleAds is assigned only in init, so the mode stays fixed for the adapter's
    // lifetime.
    private fun getDisplayType(): Int {
        return when(showMultipleAds) {
            true -> DisplayMode.AD_EVERY_N_ITEM
            false -> DisplayMode.AD_AT_BEGINNING
        }
    }

    // Returns null for out-of-range indices, so the click handler ignores adjusted positions
    // outside the list, including the negative result of a click on a holder that has no adapter
    // position.
    private fun getItem(i: Int): Mail? {
        val items = getItems()
        return if (i >= 0 && i < items.size) {
            items[i]
        } else null
    }

    fun setSponsoredClickListener(sponsoredClickListener: SponsoredClickEvent) {
        this.sponsoredClickListener = sponsoredClickListener
    }

    fun setMailClickListener(mailClickListener: MailClickEvent) {
        this.mailClickListener = mailClickListener
    }

    // Views are looked up once per holder; a click maps the holder's current position back to a
    // mail, so rows moved since binding resolve correctly.
    inner class MailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val avatarIv: ImageView = itemView.findViewById(com.veldaren.rocketl.R.id.avatar)
        internal val subjectTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.subject)
        internal val senderTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.sender)
        internal val snippetTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.snippet)
        internal val timeTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.time)

        init {
            itemView.setOnClickListener {
                // Same subtraction as getMails: with adPos 5, position 6 becomes 6 - (1 + 1) = 4.
                var resultPos = adapterPosition

                // Convert the adapter position to a mail index, skipping ad slots
                if (adUnit != null) {
                    when (getDisplayType()) {
                        DisplayMode.AD_AT_BEGINNING -> resultPos--
                        DisplayMode.AD_EVERY_N_ITEM -> resultPos -= adapterPosition / adPos + 1
                    }
                }

                // The click is dropped when no listener is set or the index does not reach a mail.
                if (mailClickListener != null) {
                    val mail = getItem(resultPos)
                    if (mail != null) {
                        mailClickListener?.onMailClicked(mail)
                    }
                }
            }
        }
    }

    private inner class SponsoredHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val iconIv: ImageView = itemView.findViewById(com.veldaren.rocketl.R.id.spon_iv)
        internal val subjectTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.spon_subject)
        internal val senderTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.spon_sender)
        internal val hotspotTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.spon_hotspot)
        internal val ctaButton: Button? = null
        internal val labelTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.spon_ad_label)
    }

    // onCreateViewHolder tests only for AD, so any other value inflates a mail row.
    private object ViewTypes {
        internal const val MESSAGE = 1
        internal const val AD = 0
    }

    // These values are only compared with each other through getDisplayType.
    private object DisplayMode {
        internal const val AD_AT_BEGINNING = 2
        internal const val AD_EVERY_N_ITEM = 3
    }

    interface SponsoredClickEvent {

    }

    // Receives the Mail behind a clicked row, already mapped past any ad slots.
    interface MailClickEvent {
        fun onMailClicked(mail: Mail)
    }

    // Empties the presenter's list in place and redraws every row; with an ad unit set, both modes
    // still count one row, the ad at position 0.
    fun clearList(){
        mInboxPresenter.mails.clear()
        notifyDataSetChanged()
    }
}
