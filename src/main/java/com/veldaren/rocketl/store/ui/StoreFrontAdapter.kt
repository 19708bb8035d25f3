/*
 * Builds the store front list from a mix of headers, store listings and native ad slots, picking a
 * layout for each entry through getItemViewType. A tap on a listing shows an AdMob interstitial
 * for the STORE placement, logs the clicked package and opens StoreDetailActivity with the item.
 * onBindViewHolder fills only headers and listings. Native ad rows get just their inflated layout
 * and a container with a random id.
 */
package com.veldaren.rocketl.store.ui

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.R.id
import com.veldaren.rocketl.ads.AdmobInterstitialManager
import com.veldaren.rocketl.ads.Placement
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.store.StoreDetailActivity
import com.veldaren.rocketl.store.model.StoreItem
import com.veldaren.rocketl.util.Utils
import java.lang.ref.WeakReference
import java.util.Random

class StoreFrontAdapter(
    private val activity: Activity,
    private val items: List<StoreFrontItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var layoutInflater: LayoutInflater? = null
    /**
     * The manager receives the activity through a WeakReference, so it does not keep the activity
     * alive.
     */
    private var admobInterstitialManager = AdmobInterstitialManager(WeakReference(activity), Placement.STORE)

    init {
        LauncherAppState.getInstance().experimentManager
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(activity)
        }

        SettingsItemPresenter.getInstance(activity)

        // View type 1 is a listing and 2 is a native ad. getItemViewType never returns 0, so
        // header entries arrive as -1 and get the header layout through the else branch.
        val holder = when (viewType) {
            0 -> HeaderHolder(layoutInflater!!.inflate(R.layout.item_store_front_header, parent, false))
            1 -> {
                val holder =
                    ItemHolder(layoutInflater!!.inflate(R.layout.item_store_front_listing, parent, false))
                holder.itemView.setOnClickListener {

                    // The interstitial is requested before the detail activity starts, on every
                    // tap of a listing.
                    admobInterstitialManager.show()

                    // The position is read at click time so the row maps to its currently bound
                    // entry.
                    val item = items[holder.adapterPosition] as StoreItem
                    Utils.trackEvent("listing_item_click", null, mapOf(Pair("clicked_package", item.packageName)), false)
                    val intent = Intent(activity, StoreDetailActivity::class.java)
                    intent.putExtra("extra_store_item", item)
                    activity.startActivity(intent)
                }
                holder
            }
            2 -> NativeAdHolder(layoutInflater!!.inflate(R.layout.item_store_native_ad, parent, false))
            else -> HeaderHolder(layoutInflater!!.inflate(R.layout.item_store_front_header, parent, false))
        }

        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * NativeAdHolder matches neither branch, so ad rows are left as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            bindHeader(holder, position)
        } else if (holder is ItemHolder) {
            this.bindItem(holder, position)
        }
    }

    private fun bindItem(holder: ItemHolder, position: Int) {
        val item = items[position] as StoreItem
        Glide.with(activity).load(item.iconUrl).into(holder.itemView.findViewById(id.storeDetailIcon) as ImageView)
        holder.itemView.findViewById<TextView>(id.appTitle).text = item.title
        holder.itemView.findViewById<TextView>(id.appDeveloper).text = item.developer
        // A price of 99.0 cents is shown as "$0.99", and 0.0 is shown as "Free".
        holder.itemView.findViewById<TextView>(id.appPricing).text = if (item.priceInCents == 0.0) "Free" else "$" + String.format("%.2f", item.priceInCents / 100f)
    }

    private fun bindHeader(holder: HeaderHolder, position: Int) {
        // Every entry that is neither a NativeAdItem nor a StoreItem gets the header view type, so
        // such entries must be StoreHeader or this cast throws.
        val header = items[position] as StoreHeader
        holder.itemView.findViewById<TextView>(id.headerTextView).text = header.title
    }


    /**
     * NativeAdItem maps to 2 and StoreItem maps to 1. Everything else, headers included, maps to
     * -1, which onCreateViewHolder turns into the header layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is NativeAdItem -> 2
            is StoreItem -> 1
            else -> -1
        }
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class NativeAdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var container: FrameLayout = itemView.findViewById(R.id.frameLayout_native_ad_view_container)

        init {

            // Each ad container gets a random id, so containers in different rows are unlikely to
            // share one.
            container.id = Random().nextInt()
        }
    }
}
