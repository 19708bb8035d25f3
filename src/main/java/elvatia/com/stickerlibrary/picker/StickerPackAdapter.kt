/*
 * Shows one icon per sticker pack in a RecyclerView and passes the tapped pack to
 * onPackSelectedListener. Each holder gets its click listener once, at creation. Binding sets the
 * pack's icon drawable directly on the image view.
 */
package elvatia.com.stickerlibrary.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import elvatia.com.stickerlibrary.R
import elvatia.com.stickerlibrary.model.StickerPack

class StickerPackAdapter internal constructor(
    context: Context
) : RecyclerView.Adapter<StickerPackAdapter.PackHolder>() {

    var inflater: LayoutInflater? = null

    /**
     * While this is null, getItemCount returns 0, so nothing is created or bound.
     */
    var stickerPacks: MutableList<StickerPack>? = null

    var onPackSelectedListener: OnPackSelectedListener? = null

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PackHolder {
        val view = inflater!!.inflate(R.layout.item_sticker_pack, viewGroup, false)
        val packHolder = PackHolder(view!!)
        packHolder.itemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // The pack is looked up at the holder's current position when the tap happens, so
                // a recycled holder reports the pack it now shows.
                val stmtPack = stickerPacks?.get(packHolder.adapterPosition)
                stmtPack?.let { stickerPack ->
                    onPackSelectedListener?.onPackSelected(stickerPack)
                }
            }
        })
        return packHolder
    }

    override fun getItemCount(): Int {
        return stickerPacks?.size ?: 0
    }

    override fun onBindViewHolder(packHolder: PackHolder, position: Int) {
        val iconView = packHolder.itemView.findViewById<ImageView>(R.id.imageView)
        // A missing pack or icon passes null here, which clears the image view.
        iconView.setImageDrawable(stickerPacks?.get(position)?.icon)
    }

    class PackHolder(view: View) : RecyclerView.ViewHolder(view){
    }
}
