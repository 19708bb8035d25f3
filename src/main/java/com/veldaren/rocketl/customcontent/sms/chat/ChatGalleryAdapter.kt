/*
 * Shows a list of image paths loaded with Glide and lets the user toggle a selection on each,
 * marking selected items with a check overlay and reporting each toggle to a GalleryClickListener.
 * Selected positions and the last holder bound at each position are kept so deselectGalleryView
 * can clear a selection from outside without a rebind.
 */
package com.veldaren.rocketl.customcontent.sms.chat

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaldario.sms.R
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class ChatGalleryAdapter(
    private val context: Context,
    private val images: List<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: GalleryClickListener? = null
    private val imageSelections = ArrayList<Int>()
    private val galleryHolders = ConcurrentHashMap<Int, GalleryHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_gallery, parent, false)
        return GalleryHolder(view)
    }

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val galleryHolder = holder as GalleryHolder
        // Each position has its own view type, so a holder is only ever rebound to the same
        // position and this map stays accurate.
        galleryHolders[position] = galleryHolder
        val image = images[position]
        Glide.with(galleryHolder.galleryIv).load(image).into(galleryHolder.galleryIv)

        galleryHolder.itemView.setOnClickListener { v ->
            if (imageSelections.contains(position)) {
                v.foreground = ColorDrawable(ContextCompat.getColor(context, R.color.transparent))
                imageSelections.remove(position)
                listener!!.onImageDeselected(image)
            } else {
                v.foreground = ContextCompat.getDrawable(context, R.drawable.check_select_background)
                imageSelections.add(position)
                listener!!.onImageClicked(image)
            }
        }
    }

    fun deselectGalleryView(file: String) {
        val indexOf = images.indexOf(file)
        // indexOf returns -1 for an unknown path and only the first match for duplicates; the
        // listener is not called, and an unbound position only loses its selection.
        if (indexOf > -1) {
            imageSelections.remove(indexOf)
            val galleryHolder = galleryHolders[indexOf]
            galleryHolder?.itemView?.foreground = ColorDrawable(ContextCompat.getColor(context, R.color.transparent))
        }
    }

    fun setGalleryListener(listener: GalleryClickListener) {
        this.listener = listener
    }

    interface GalleryClickListener {
        fun onImageClicked(image: String)
        fun onImageDeselected(image: String)
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemViewType(position: Int): Int = position

    private class GalleryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val galleryIv: ImageView = itemView.findViewById(R.id.gallery_iv)
    }
}
