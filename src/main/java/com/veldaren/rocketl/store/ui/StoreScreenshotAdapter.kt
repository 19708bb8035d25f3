/*
 * Shows a row of screenshot image URLs, loading each one into an ImageView with Glide. Tapping a
 * screenshot opens FullScreenGalleryActivity with the whole URL list and the tapped index, so the
 * gallery can open on the chosen image and page through the rest.
 */
package com.veldaren.rocketl.store.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaldario.sms.R
import com.veldaren.rocketl.R.id
import com.veldaren.rocketl.views.gallery.FullScreenGalleryActivity

class StoreScreenshotAdapter(private val context: Context, private val items: List<String>) : RecyclerView.Adapter<StoreScreenshotAdapter.ScreenshotHolder>() {

    private var layoutInflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenshotHolder {
        if (layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(context)
        }
        val holder = ScreenshotHolder(layoutInflater!!.inflate(R.layout.item_store_detail_screenshot, parent, false))
        holder.itemView.setOnClickListener {
            val intent = Intent(context, FullScreenGalleryActivity::class.java)
            val bundle = Bundle()
            // The list is copied into an Array at click time because the Bundle stores a String
            // array, not a List.
            val imagesArray: Array<String> = ArrayList<String>().also { arr -> arr.addAll(items) }.toTypedArray()
            bundle.putStringArray("extra_images", imagesArray)
            // adapterPosition is read at click time, so the index matches the screenshot currently
            // shown in this holder.
            bundle.putInt("extra_position", holder.adapterPosition)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ScreenshotHolder, position: Int) {
        // Each entry is the image URL itself, which is passed to Glide without any change.
        val item = items[position]
        Glide.with(context).load(item)
                .into(holder.itemView.findViewById<ImageView>(id.imageView))
    }

    class ScreenshotHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
