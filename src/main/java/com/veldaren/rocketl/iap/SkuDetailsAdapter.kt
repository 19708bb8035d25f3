/*
 * Shows one row per offer, with title, price and description, from the list last set. Rows that
 * may not be bought are drawn disabled and ignore taps; a subclass decides what a tap on a
 * purchasable row does.
 */
package com.veldaren.rocketl.iap

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails

/**
 * Lists subscription offers; a tap on a row that may be bought goes to [onSkuDetailsClicked].
 */
abstract class SkuDetailsAdapter : RecyclerView.Adapter<SkuDetailsAdapter.SkuDetailsViewHolder>() {

    private var skuDetailsList: List<AugmentedSkuDetails> = listOf()

    override fun getItemCount(): Int = skuDetailsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuDetailsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sku_details, parent, false)
        return SkuDetailsViewHolder(view)
    }

    override fun onBindViewHolder(holder: SkuDetailsViewHolder, position: Int) {
        holder.bind(skuDetailsList[position])
    }

    fun setSkuDetailsList(list: List<AugmentedSkuDetails>) {
        // AugmentedSkuDetails is a data class, so a republished list with equal contents compares
        // equal element by element and causes no redraw.
        if (list != skuDetailsList) {
            skuDetailsList = list
            notifyDataSetChanged()
        }
    }

    abstract fun onSkuDetailsClicked(item: AugmentedSkuDetails)

    inner class SkuDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // NO_POSITION means the row is being removed or the data just changed; the tap is
                // dropped rather than reading a wrong index.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = skuDetailsList[position]
                    // Items that may not be bought are never passed on, whatever the view's
                    // enabled state.
                    if (item.canPurchase) {
                        onSkuDetailsClicked(item)
                    }
                }
            }
        }

        fun bind(item: AugmentedSkuDetails) {
            // Drops everything from the first " (" on, so "Yearly (Some App)" becomes "Yearly". A
            // title without that marker is kept whole, and a null title stays null.
            itemView.findViewById<TextView>(R.id.sku_title).text = item.title?.substringBefore(" (")
            itemView.findViewById<TextView>(R.id.sku_price).text = item.price
            itemView.findViewById<TextView>(R.id.sku_description).text = item.description
            itemView.isEnabled = item.canPurchase
        }
    }
}
