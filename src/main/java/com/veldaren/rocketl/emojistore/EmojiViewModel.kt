/*
 * Forwards each call to the EmojiRepository it was given. The lists it returns come from the
 * repository's LiveData, so view models over one repository all see the same emojis and counts.
 */
package com.veldaren.rocketl.emojistore

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldaren.rocketl.emojistore.model.Emoji

class EmojiViewModel(private val repository: EmojiRepository) : ViewModel() {

    fun getEmojis(): LiveData<List<Emoji>> = repository.getEmojis()

    fun getPurchasedAndTopEmojis(): LiveData<List<Emoji>> = repository.getPurchasedAndTopEmojis()

    fun isUnlocked(emoji: Emoji): Boolean = repository.isUnlocked(emoji)

    fun emojiUsed(emoji: Emoji) = repository.emojiUsed(emoji)
}
