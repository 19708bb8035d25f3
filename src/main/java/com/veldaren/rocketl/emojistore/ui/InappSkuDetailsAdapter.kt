/*
 * Fills a RecyclerView with in-app currency offers held as AugmentedSkuDetails, choosing between
 * two row layouts by the ExperimentManager's showCurrencyViewB flag. setSkuDetailsList swaps in a
 * new list and triggers a full rebind. onBindViewHolder fetches each item through getItem and
 * hands it to the view holder, which trims the store title, fills the title, badge text and price,
 * and greys out rows that cannot be bought. Taps on a row go back through getItem to the open
 * onSkuDetailsClicked hook, which does nothing unless a subclass overrides it.
 */
package com.veldaren.rocketl.emojistore.ui

import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.experiments.ExperimentManager
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails

open class InappSkuDetailsAdapter : RecyclerView.Adapter<InappSkuDetailsAdapter.InappSkuDetailsViewHolder>() {

    private var skuDetailsList: List<AugmentedSkuDetails> = listOf()
    /**
     * The app state and its experiment manager are read once, when the adapter is constructed, and
     * the same manager is then used for both layout choice and row decoration.
     */
    private val app = LauncherAppState.getInstance()
    val experimentManager: ExperimentManager = app.experimentManager

    override fun getItemCount(): Int = skuDetailsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InappSkuDetailsViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_currency, parent, false)
        // The layout is chosen per created holder and viewType is ignored, so every row created
        // while the flag is on uses item_game_currency, the layout that bind() also decorates with
        // backgrounds and coin images.
        if (experimentManager.showCurrencyViewB()) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_game_currency, parent, false)
        }
        return InappSkuDetailsViewHolder(view)
    }

    override fun onBindViewHolder(holder: InappSkuDetailsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Returns null only when the list is empty; any other position is indexed directly, so callers
     * must pass a position from 0 up to size minus one.
     */
    fun getItem(position: Int): AugmentedSkuDetails? {
        return when(skuDetailsList.isEmpty()) {
            true -> null
            else -> skuDetailsList[position]
        }
    }

    fun setSkuDetailsList(list: List<AugmentedSkuDetails>) {
        // List inequality compares contents, so an equal list skips the rebind;
        // notifyDataSetChanged redraws every row because no per-item difference is computed.
        if (list != skuDetailsList) {
            this.skuDetailsList = list
            notifyDataSetChanged()
        }
    }

    inner class InappSkuDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The position is read at tap time rather than bind time, so a click maps to
                // whatever item is at that row now.
                getItem(adapterPosition)?.let { skuDetails -> onSkuDetailsClicked(skuDetails) }
            }
        }

        fun bind(details: AugmentedSkuDetails?) {
            // A null item leaves the row exactly as it was.
            details?.run {
                val skuTitle = details.title
                // Store titles look like "850 Coins (App Name)"; keep only the part before " ("
                var title: String? = null
                if (skuTitle != null) {
                    val ind = skuTitle.indexOf(" (")
                    title = skuTitle.substring(0, ind)
                }
                itemView.findViewById<TextView>(R.id.coins_tv).text = title
                itemView.isEnabled = details.canPurchase

                // Only these three exact trimmed titles get a badge, and in the B layout also a
                // fixed background colour and coin image; for example "3100 Coins (App Name)"
                // trims to "3100 Coins" and gets "Best Value".
                if( title == "850 Coins"){
                    itemView.findViewById<TextView>(R.id.detail).text = "Most Popular"
                    if (experimentManager.showCurrencyViewB()) {
                        itemView.findViewById<ConstraintLayout>(R.id.container_bg).setBackgroundColor(Color.parseColor("#73C0D6"))
                        itemView.findViewById<ImageView>(R.id.coin_iv).setImageResource(R.drawable.coins_850)
                    }
                } else if (title == "130 Coins") {
                    itemView.findViewById<TextView>(R.id.detail).text = "Starter Pack"
                    if (experimentManager.showCurrencyViewB()) {
                        itemView.findViewById<ConstraintLayout>(R.id.container_bg).setBackgroundColor(Color.parseColor("#B2D563"))
                        itemView.findViewById<ImageView>(R.id.coin_iv).setImageResource(R.drawable.coins_130)
                    }
                } else if (title == "3100 Coins") {
                    itemView.findViewById<TextView>(R.id.detail).text = "Best Value"
                    if (experimentManager.showCurrencyViewB()) {
                        itemView.findViewById<ConstraintLayout>(R.id.container_bg).setBackgroundColor(Color.parseColor("#F8C64E"))
                        itemView.findViewById<ImageView>(R.id.coin_iv).setImageResource(R.drawable.coins_3100)

                    }
                } else {
                    // Any other title hides the badge text while keeping its space in the layout.
                    itemView.findViewById<TextView>(R.id.detail).visibility = View.INVISIBLE
                }

                itemView.findViewById<AppCompatTextView>(R.id.sku_price).text = details.price
                onDisabled(details.canPurchase, itemView.resources)
            }
        }

        /**
         * Colours change only in the not-purchasable case, giving a grey row background and white
         * sku_title text; when canPurchase is true nothing is set here.
         */
        private fun onDisabled(canPurchase: Boolean, resources: Resources) {
            if (!canPurchase) {
                itemView.setBackgroundColor(resources.getColor(R.color.greyish))
                itemView.findViewById<AppCompatTextView>(R.id.sku_title).setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    open fun onSkuDetailsClicked(item: AugmentedSkuDetails) {}
}
