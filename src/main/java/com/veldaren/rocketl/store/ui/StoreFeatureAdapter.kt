/*
 * Shows featured store items in a RecyclerView with a title, a price label and a featured image.
 * Tapping a row logs the clicked package and opens StoreDetailActivity with the item as a
 * parcelable extra. Every entry in items must be a StoreItem, because both binding and the click
 * handler cast to it.
 */
package com.veldaren.rocketl.store.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaldario.sms.R
import com.veldaren.rocketl.R.id
import com.veldaren.rocketl.store.StoreDetailActivity
import com.veldaren.rocketl.store.model.StoreItem
import com.veldaren.rocketl.util.Utils

class StoreFeatureAdapter(val context: Context, private val items: List<StoreFeatureItem>) : RecyclerView.Adapter<StoreFeatureAdapter.FeatureHolder>() {

    private var layoutInflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureHolder {
        // The inflater is created once from the adapter's context and reused for every later
        // holder.
        if (layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(context)
        }
        val holder = FeatureHolder(layoutInflater!!.inflate(R.layout.item_store_feature, parent, false))
        // The listener is attached once per holder. It reads adapterPosition when the click
        // happens, so it follows whichever item is currently bound to the row, not the row's
        // position at creation.
        holder.itemView.setOnClickListener {
            val item = items[holder.adapterPosition] as StoreItem
            Utils.trackEvent("featured_item_click", null, mapOf(Pair("clicked_package", item.packageName)), false)
            val intent = Intent(context, StoreDetailActivity::class.java)
            intent.putExtra("extra_store_item", item)
            context.startActivity(intent)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FeatureHolder, position: Int) {
        val item = items[position] as StoreItem
        holder.itemView.findViewById<TextView>(id.storeFeatureNameTextView).text = item.title
        // An item at 250.0 cents shows "$2.50", and one at 0.0 shows "Free".
        holder.itemView.findViewById<TextView>(id.storeFeatureTypeTextView).text = if (item.priceInCents == 0.0) "Free" else "$" + String.format("%.2f", item.priceInCents / 100f)
        Glide.with(context).load(item.featuredImageUrl).into(holder.itemView.findViewById(id.storeFeatureImageView) as ImageView)
    }

    class FeatureHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
