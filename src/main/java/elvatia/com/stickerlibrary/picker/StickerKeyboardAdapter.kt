/*
 * Shows a mixed list of stickers and gifs in a RecyclerView as images loaded with Glide, and
 * reports taps to separate listeners for each kind. getItemViewType picks a view type from each
 * item's runtime class. onCreateViewHolder turns that type into a holder and gives it a click
 * listener, and onBindViewHolder loads the item's url into the holder's image view. Every step
 * reads the shared keyboardItems list. setItems swaps that list without any notify call.
 */
package elvatia.com.stickerlibrary.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import elvatia.com.stickerlibrary.R
import elvatia.com.stickerlibrary.model.Gif
import elvatia.com.stickerlibrary.model.KeyboardItem
import elvatia.com.stickerlibrary.model.Sticker

/**
 * The context is used only to obtain the inflater, and itemList becomes the initial contents.
 */
class StickerKeyboardAdapter internal constructor(
    context: Context,
    itemList: List<KeyboardItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var inflater: LayoutInflater? = null

    /**
     * Assigned in init and by setItems, always from non-null lists, so it is never null after
     * construction.
     */
    private var keyboardItems: List<KeyboardItem>? = null

    var stickers: MutableList<Sticker>? = null

    /**
     * Both listeners are optional, and while one is unset, taps on that kind of item do nothing.
     */
    var onStickerSelectedListener: OnStickerSelectedListener? = null
    var onGifSelectedListener: OnGifSelectedListener? = null

    init {
        this.inflater = LayoutInflater.from(context)
        this.keyboardItems = itemList
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the value getItemViewType returned, so a sticker item always gets a
        // StickerHolder and a gif item a GifHolder.
        when (viewType) {
            VIEW_TYPE_STICKERS -> {
                val view = inflater!!.inflate(R.layout.item_keyboard_sticker, viewGroup, false)

                val stickerHolder = StickerHolder(view!!)
                stickerHolder.itemView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View) {
                        // The position is read when the click happens, not when the holder is
                        // created, so a recycled holder reports the item it currently shows.
                        val kbItem = keyboardItems?.get(stickerHolder.adapterPosition)
                        // The cast to Sticker holds because this holder type was chosen only for
                        // positions whose item is a Sticker.
                        kbItem?.let{ keyboardItem ->
                            onStickerSelectedListener?.onStickerSelected(keyboardItem as Sticker)
                        }
                    }
                })

                return stickerHolder
            }
            VIEW_TYPE_GIFS -> {
                // Gifs reuse the sticker layout, so both bind methods find the same
                // R.id.imageView.
                val view = inflater!!.inflate(R.layout.item_keyboard_sticker, viewGroup, false)

                val gifHolder = GifHolder(view)
                gifHolder.itemView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View) {
                        val kbItem = keyboardItems?.get(gifHolder.adapterPosition)
                        kbItem?.let{ keyboardItem ->
                            onGifSelectedListener?.onGifSelected(keyboardItem as Gif)
                        }
                    }
                })

                return gifHolder
            }
            else -> {
                // Unknown view type: reading the uninitialized view fails
                lateinit var view : View
                return object : RecyclerView.ViewHolder(view) {}
            }
        }
    }

    override fun getItemCount(): Int {
        // The !! cannot fail, because keyboardItems is never null after init.
        return keyboardItems?.size!!
    }

    /**
     * The old list is replaced by reference, and the view refreshes only after a notify call is
     * made elsewhere.
     */
    fun setItems(items: List<KeyboardItem>) {
        keyboardItems = items
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val keyboardItem = keyboardItems?.get(position)

        // The branch follows the holder's class, which mirrors the item's class, so each cast
        // matches the item at this position.
        if(viewHolder is StickerHolder){
            val sticker = keyboardItem as Sticker
            bindStickers(viewHolder, sticker)
        } else if(viewHolder is GifHolder){
            val gif = keyboardItem as Gif
            bindGiphys(viewHolder, gif)
        }
    }

    /**
     * For example, a Sticker item gives 1 and a Gif item gives 2, while any other item gives -1,
     * which reaches the else branch of onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) : Int {
        val keyboardItem = keyboardItems?.get(position)
        var viewType = VIEW_TYPE_INVALID

        if(keyboardItem is Sticker){
            viewType = VIEW_TYPE_STICKERS
        } else if(keyboardItem is Gif) {
            viewType = VIEW_TYPE_GIFS
        }
        return viewType
    }

    private fun bindStickers(sHolder: StickerHolder, sticker: Sticker?) {
        // Glide is scoped to the holder's view, and the image is loaded into the view with id
        // imageView.
        Glide.with(sHolder.itemView)
            .load(sticker?.url)
            .into(sHolder.itemView.findViewById<ImageView>(R.id.imageView))
        sticker?.url
    }

    private fun bindGiphys(gHolder: GifHolder, gif: Gif?) {
        Glide.with(gHolder.itemView)
            .load(gif?.url)
            .into(gHolder.itemView.findViewById<ImageView>(R.id.imageView))
    }

    class StickerHolder(view: View) : RecyclerView.ViewHolder(view){
    }

    class GifHolder(view: View) : RecyclerView.ViewHolder(view){
    }

    companion object {

        /**
         * These values travel from getItemViewType to onCreateViewHolder, so each must stay
         * distinct.
         */
        const val VIEW_TYPE_STICKERS = 1
        const val VIEW_TYPE_GIFS = 2
        const val VIEW_TYPE_INVALID = -1
    }
}
