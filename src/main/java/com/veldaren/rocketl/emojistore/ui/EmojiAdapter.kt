/*
 * Grid adapter for emojis. ListAdapter diffs each submitted list by package and name. Each cell
 * loads the emoji's local file with Glide and shows a lock when the repository says the emoji is
 * not unlocked. Taps go to onEmojiClick.
 */
package com.veldaren.rocketl.emojistore.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaldario.sms.R
import com.veldaren.rocketl.emojistore.Injection
import com.veldaren.rocketl.emojistore.model.Emoji
import java.io.File

/**
 * Emoji cells; [spanCount] cells share the width of the list (1 keeps the cell's own size). Locked
 * emojis show a lock.
 */
class EmojiAdapter(private val context: Context, private val spanCount: Int) :
    ListAdapter<Emoji, EmojiAdapter.EmojiViewHolder>(DIFF) {

    /**
     * Set by the owner. While it is null, taps do nothing.
     */
    var onEmojiClick: ((Emoji) -> Unit)? = null

    private val repository = Injection.provideEmojiRepository(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false)
        // Makes square cells that split the list's width evenly. This is skipped when the parent
        // is not measured yet (width 0) or spanCount is 1 or less, and then the layout's own size
        // is kept. Example: a 503 px wide list with spanCount 5 gives 100 by 100 cells, because
        // integer division drops the remainder.
        if (spanCount > 1 && parent.measuredWidth > 0) {
            view.layoutParams.width = parent.measuredWidth / spanCount
            view.layoutParams.height = parent.measuredWidth / spanCount
        }
        return EmojiViewHolder(view)
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while an item is being removed or before layout,
                // and taps at that moment are ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onEmojiClick?.invoke(getItem(position))
                }
            }
        }

        fun bind(emoji: Emoji) {
            val image = itemView.findViewById<ImageView>(R.id.emoji_iv)
            // A missing localPath becomes a null model instead of a File.
            Glide.with(itemView).load(emoji.localPath?.let { File(it) }).into(image)
            // Worked out again on every bind, because isUnlocked also depends on the subscription
            // state and not only on the emoji.
            itemView.findViewById<ImageView>(R.id.lock_iv).visibility =
                if (repository.isUnlocked(emoji)) View.GONE else View.VISIBLE
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Emoji>() {
            // Identity is package plus name, the same pair the repository uses for its count keys,
            // so a new count updates the existing cell instead of replacing it.
            override fun areItemsTheSame(oldItem: Emoji, newItem: Emoji) =
                oldItem.emojiPackage == newItem.emojiPackage && oldItem.name == newItem.name

            // Uses data class equality, so a change in any field, usedCount included, rebinds the
            // cell.
            override fun areContentsTheSame(oldItem: Emoji, newItem: Emoji) = oldItem == newItem
        }
    }
}
