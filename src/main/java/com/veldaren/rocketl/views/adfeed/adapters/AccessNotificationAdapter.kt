/*
 * Feeds a RecyclerView with the device's active notifications, mixing in sponsored rows and one
 * empty-state row. Callers push notifications through updateDataSource and an ad through
 * updateAddComponents, and each of these rebinds the whole list. getItemCount, getItemViewType and
 * getNotification share one position scheme: with no ad each position is a list index, in
 * single-ad mode position 0 is the ad, and in multi-ad mode every adPos-th position is an ad. An
 * empty list yields a single row whose text depends on whether the hosting MainLauncher has
 * notification access. Notification rows either inflate the notification's RemoteViews or show
 * icon, title, content and a count, and send the content intent when tapped.
 */
package com.veldaren.rocketl.views.adfeed.adapters

import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.ads.AdManager
import com.veldaren.rocketl.ads.AdUnit
import com.veldaren.rocketl.customcontent.access.domain.AcccessNotificationDetail
import com.veldaren.rocketl.customcontent.access.domain.AccessNotification
import com.veldaren.rocketl.experiments.ExperimentManager
import com.veldaren.rocketl.util.Utils

/**
 * The context is later cast to MainLauncher when binding the empty row, so the adapter must be
 * created with that activity.
 */
class AccessNotificationAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val dataList: MutableList<AccessNotification> = mutableListOf()
    private var onItemClickListener: View.OnClickListener? = null
    /**
     * Stays null until updateAddComponents runs; while null, no ad rows are counted or typed and
     * positions map straight onto dataList.
     */
    private var adUnit: AdUnit? = null
    /**
     * Used only when an ad row is created, to wrap the inflated view through the ad unit.
     */
    private var mAdManager: AdManager? = null

    //ads configs
    private val appState: LauncherAppState = LauncherAppState.getInstance()
    private val experimentManager: ExperimentManager = appState.experimentManager
    private val colorGenerator: ColorGenerator = ColorGenerator.MATERIAL
    /**
     * Set only in init from the experiment config; it decides whether getDisplayType reports 3
     * (repeating ads) or 2 (one ad at the top).
     */
    private var showMultipleAds = false
    /**
     * Stays 0 unless multi-ad mode is on, so the modulo and division that use it run only when it
     * is at least 2.
     */
    private var adPos = 0
    /**
     * Round text drawable builder without a border, built once and reused for every ad bind.
     */
    private val builder: TextDrawable.IBuilder

    init {
        // Requiring adInsertPosition above 1 keeps adPos - 1 in getItemCount non-zero and leaves
        // room for at least one notification between ads.
        if (experimentManager.showMultipleAdsInList() && experimentManager.adInsertPosition() > 1) {
            showMultipleAds = true
            adPos = experimentManager.adInsertPosition()
        }
        builder = TextDrawable.builder()
                .beginConfig()
                .withBorder(0)
                .endConfig()
                .round()
    }

    /**
     * Picks the layout from the view type given by getItemViewType; any type other than the two
     * negative constants is a notification row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_EMPTY_LIST -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.list_item_access_notification_empty, parent, false)
                EmptyNotificationViewHolder(itemView)
            }
            TYPE_AD -> {
                var itemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_notification_sponsored_cta_2, parent, false)
                val adUnit = adUnit
                val adManager = mAdManager
                if (adUnit != null && adManager != null) {
                    // The ad unit may return a different view that wraps the inflated one, so the
                    // holder is built from the returned view.
                    itemView = adUnit.wrapView(itemView.context, itemView, adManager)
                }
                val adHolder = SponsoredViewHolder(itemView)
                // A RecyclerView item view must not already have a parent, so a view still
                // attached somewhere is detached before being handed back.
                if (itemView.parent != null) {
                    val parentViewGroup = itemView.parent as ViewGroup
                    parentViewGroup.removeView(itemView)
                    itemView.visibility = View.GONE
                }
                itemView.visibility = View.VISIBLE
                adHolder
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.list_item_access_notification, parent, false)
                NotificationViewHolder(itemView)
            }
        }
    }

    /**
     * Must agree with getItemViewType and getNotification. Example in multi-ad mode with adPos 3
     * and 4 notifications: 4 + 4 / 2 + 1 = 7 rows, with ads at 0, 3 and 6.
     */
    override fun getItemCount(): Int {
        // An empty list still shows one row, the empty-state view.
        if (dataList.isEmpty()) return 1
        return if (adUnit != null) {
            when (getDisplayType()) {
                2 -> dataList.size + 1
                // One ad per adPos - 1 notifications plus the leading ad at position 0.
                3 -> dataList.size + dataList.size / (adPos - 1) + 1
                else -> dataList.size
            }
        } else dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationViewHolder) {
            // Only the first detail is displayed; it is cast to AcccessNotificationDetail, so
            // other detail types would throw here.
            val notificationDetail = getNotification(position).detailList[0] as AcccessNotificationDetail

            var extraMsg: String? = null
            // A count appears only for grouped notifications with at least three details, and it
            // excludes the first one: four details give "3".
            if (getNotification(position).group != null && getNotification(position).detailList.size - 1 > 1) {
                extraMsg = (getNotification(position).detailList.size - 1).toString()
            }
            setUpNotificationView(holder, notificationDetail.title, notificationDetail.content,
                    notificationDetail.contentView, position, extraMsg)
            // The position is stored on the row so NotificationViewHolder.onClick can map it back
            // to a notification.
            holder.itemView.tag = position
        } else if (holder is SponsoredViewHolder) {
            setUpAdViewStyle(holder.adContainer)
            adUnit?.apply {
                // A non-empty htmlOverride means the ad supplies its own markup, so the native
                // text fields are hidden.
                if (!TextUtils.isEmpty(htmlOverride)) {
                    holder.senderTv.visibility = View.GONE
                    holder.hotspotTv.visibility = View.GONE
                    holder.labelTv.visibility = View.GONE
                    holder.ctaButton?.visibility = View.GONE
                } else {
                    holder.senderTv.visibility = View.VISIBLE
                    holder.hotspotTv.visibility = View.VISIBLE
                    holder.labelTv.visibility = View.GONE

                    holder.ctaButton?.apply {
                        visibility = View.VISIBLE
                    }

                    // The avatar letter comes from the advertiser, then the headline, and falls
                    // back to "A" when both are null.
                    var firstLetter: String? = advertiser?.substring(0, 1)?.toUpperCase()
                    if (firstLetter == null) {
                        firstLetter = headline?.substring(0, 1)?.toUpperCase()
                    }

                    if (firstLetter == null) {
                        firstLetter = "A"
                    }

                    val color = colorGenerator.getColor(firstLetter)
                    builder.build(firstLetter, color)

                    holder.senderTv.text = headline ?: ""
                    // The hotspot text is rendered as HTML, so tags in it are formatted rather
                    // than shown literally.
                    holder.hotspotTv.text = Html.fromHtml((hotspot ?: ""))
                    holder.ctaButton?.text = callToAction
                    holder.labelTv.setText(R.string.ad_sponsored)
                }
            }

        } else {
            // Only the empty-state row reaches this branch, since it is the only other type
            // created.
            val context = context
            // Without notification-listener access the user sees the prompt and the start button;
            // with it, the list is assumed to be still loading.
            if (!(context as MainLauncher).isNotificationListenersEnabled()) {
                val emptyHolder = holder as EmptyNotificationViewHolder
                emptyHolder.startBtn.visibility = View.VISIBLE
                emptyHolder.notificationMsg.visibility = View.VISIBLE
                emptyHolder.notificationMsg.setText(R.string.notification_dialog_title)
            } else {
                val emptyHolder = holder as EmptyNotificationViewHolder
                emptyHolder.startBtn.visibility = View.GONE
                emptyHolder.notificationMsg.setText(R.string.notification_dialog_loading)
            }
        }
    }

    /**
     * Assumes the ad container sits in a FrameLayout; the layout params are changed in place, and
     * getDimension returns pixels as a float, which is truncated.
     */
    private fun setUpAdViewStyle(bgView: ConstraintLayout) {
        bgView.setBackgroundResource(R.drawable.bg_notification_panel_item)
        val params = bgView.layoutParams as FrameLayout.LayoutParams
        params.topMargin = context.resources.getDimension(R.dimen.dp_5).toInt()
        params.bottomMargin = context.resources.getDimension(R.dimen.dp_5).toInt()
        params.leftMargin = context.resources.getDimension(R.dimen.dp_10).toInt()
        params.rightMargin = context.resources.getDimension(R.dimen.dp_10).toInt()
    }

    /**
     * Reverses the ad offset used by getItemViewType. Multi-ad example with adPos 3: position 4
     * gives 4 - 1 - 1 = 2, position 1 gives 0. Passing an ad position would point at the wrong
     * index.
     */
    private fun getNotification(position: Int): AccessNotification {
        return if (adUnit != null) {
            when (getDisplayType()) {
                2 -> dataList[position - 1]
                3 -> dataList[position - (position / adPos) - 1]
                else -> dataList[position]
            }
        } else dataList[position]
    }

    override fun getItemViewType(position: Int): Int {
        if (dataList.isEmpty()) {
            return TYPE_EMPTY_LIST
        }

        if (adUnit != null) {
            return when (getDisplayType()) {
                2 -> when (position) {
                    0 -> TYPE_AD
                    else -> super.getItemViewType(position)
                }
                // Positions that are multiples of adPos, including 0, are ads.
                3 -> when (position % adPos) {
                    0 -> TYPE_AD
                    else -> super.getItemViewType(position)
                }
                else -> super.getItemViewType(position)
            }
        }
        return super.getItemViewType(position)
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the argument are not
     * seen until this runs again.
     */
    fun updateDataSource(activeNotifications: ArrayList<AccessNotification>) {
        dataList.clear()
        dataList.addAll(activeNotifications)
        notifyDataSetChanged()
    }

    /**
     * Falls back to the app's launcher icon when the package name is null or the lookup throws,
     * for example for an uninstalled package.
     */
    private fun getAppIcon(context: Context, packageName: String?): Drawable {
        if (packageName != null) {
            try {
                val packageManager = context.packageManager
                val applicationInformation = packageManager.getApplicationInfo(packageName, 0)

                return applicationInformation.loadIcon(packageManager)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ContextCompat.getDrawable(context, R.mipmap.ic_launcher)!!
    }

    private fun setUpNotificationView(holder: NotificationViewHolder, title: String?, content: String?,
                                      views: RemoteViews?, position: Int, group: String?) {
        // With neither title nor content, the notification's custom RemoteViews are inflated into
        // the frame instead of the standard text layout.
        if (title == null && content == null) {
            holder.viewContainer.visibility = View.VISIBLE
            holder.notificationContainer.visibility = View.GONE

            // Recycled holders may still hold views from an earlier bind, so they are cleared
            // before the new one is added.
            holder.viewContainer.removeAllViews()
            try {
                val adapter = views?.apply(context.applicationContext, holder.viewContainer)
                holder.viewContainer.addView(adapter)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        } else {
            // The group argument carries the detail count built in onBindViewHolder, not a group
            // name.
            setMessageContent(holder, getNotification(position).packageName, title, content, group)
        }
    }

    private fun setMessageContent(holder: NotificationViewHolder, packageName: String?, title: String?,
                                  content: String?, group: String?) {
        holder.viewContainer.visibility = View.GONE
        holder.notificationContainer.visibility = View.VISIBLE

        // Glide is given the already-loaded drawable, so the package-manager lookup still runs on
        // the calling thread.
        Glide.with(context).load(getAppIcon(context, packageName)).into(holder.iconIv)
        holder.titleTv.text = title
        holder.contentTv.text = content
        holder.countTv.text = group
    }

    fun setOnItemClickListener(onItemClickListener: View.OnClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * After this call, getItemCount and getItemViewType start including ad rows, hence the full
     * rebind.
     */
    fun updateAddComponents(ad: AdUnit, adManager: AdManager) {
        this.adUnit = ad
        mAdManager = adManager
        notifyDataSetChanged()
    }

    // 3: an ad every adPos positions, 2: a single ad at the top
    private fun getDisplayType(): Int {
        return if (showMultipleAds) 3
        else 2
    }

    /**
     * Does not rebind; it only affects ad rows created afterwards.
     */
    fun setAdManager(adManager: AdManager) {
        mAdManager = adManager
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val notificationContainer: RelativeLayout = itemView.findViewById(com.veldaren.rocketl.R.id.rl_notification_container)
        val viewContainer: FrameLayout = itemView.findViewById(com.veldaren.rocketl.R.id.fl_container)

        val iconIv: ImageView = itemView.findViewById(com.veldaren.rocketl.R.id.iv_icon)
        val titleTv: TextView = itemView.findViewById(R.id.tv_title)
        val contentTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.tv_content)
        val countTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.tv_msg_count)

        /**
         * Reads the position stored in the tag at bind time and resolves it through
         * getNotification, so tags must be refreshed by a rebind whenever the list or the ad
         * changes.
         */
        override fun onClick(v: View) {
            Utils.trackEvent("access_notification_message_tapped", context)
            val pos = v.tag as Int
            var pendingIntent: PendingIntent? = null
            pendingIntent = (getNotification(pos).detailList[0] as AcccessNotificationDetail).contentIntent
            if (pendingIntent != null) {
                try {
                    pendingIntent.send()
                } catch (e: Exception) {
                    val args: MutableMap<String, String> = LinkedHashMap()
                    args["package_name"] = getNotification(pos).packageName
                    Utils.trackEvent("access_notification_error", context, "access_notification_message_tapped", args, false)
                    val snackbar = Snackbar.make(v, R.string.access_notification_error, Snackbar.LENGTH_SHORT)
                            .setAction(context.getString(R.string.OK)) {}
                    val tv = snackbar.view.findViewById<TextView>(com.veldaren.rocketl.R.id.snackbar_text)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    snackbar.setActionTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark))
                    snackbar.show()
                }
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    inner class EmptyNotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val startBtn: Button = itemView.findViewById(com.veldaren.rocketl.R.id.btn_access_notification)
        val notificationMsg: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.tv_empty_notification_message)

        /**
         * Forwards start-button clicks to the listener from setOnItemClickListener; when none is
         * set, the click does nothing.
         */
        override fun onClick(v: View) {
            onItemClickListener?.onClick(v)
        }

        init {
            startBtn.setOnClickListener(this)
        }
    }

    inner class SponsoredViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ctaButton: Button? = null
        val adContainer: ConstraintLayout = itemView.findViewById(com.veldaren.rocketl.R.id.notification_sponsored_container)
        val senderTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.notification_sponsored_sender)
        val hotspotTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.notification_sponsored_hotspot)
        val labelTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.notification_sponsored_ad_label)
    }

    companion object {
        /**
         * Negative values cannot clash with the default type 0 that RecyclerView.Adapter returns
         * for notification rows.
         */
        private const val TYPE_EMPTY_LIST = -1
        private const val TYPE_AD = -2
    }
}
