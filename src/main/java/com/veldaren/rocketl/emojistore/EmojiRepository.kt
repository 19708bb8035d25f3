package com.veldaren.rocketl.emojistore

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.veldaren.rocketl.emojistore.model.Emoji
import com.veldaren.rocketl.settings.SettingsItemPresenter
import timber.log.Timber

/**
 * The emoji packs of the store, fetched (and downloaded) through [FirebaseService]; how often each
 * emoji was used is kept on the device.
 */
class EmojiRepository private constructor(private val context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val emojis = MutableLiveData<List<Emoji>>(emptyList())
    private var fetched = false

    fun getEmojis(): LiveData<List<Emoji>> = emojis

    /**
     * The emojis the user may send, most used first; those never used are left out.
     */
    fun getPurchasedAndTopEmojis(): LiveData<List<Emoji>> = Transformations.map(emojis) { list ->
        list.filter { isUnlocked(it) && it.usedCount > 0 }.sortedByDescending { it.usedCount }
    }

    /**
     * A pack is usable once bought, or with the subscription.
     */
    fun isUnlocked(emoji: Emoji): Boolean =
        emoji.purchased || SettingsItemPresenter.getInstance(context).isIapPurchased()

    /**
     * Fetches the packs unless they were fetched already in this run.
     */
    fun doNotForceRefresh() {
        if (!fetched) {
            refresh()
        }
    }

    fun refresh() {
        fetched = true
        fetchEmojis(FirebaseService, ::onPackFetched) { error -> Timber.e("emoji packs: %s", error) }
    }

    private fun onPackFetched(pack: List<Emoji>) {
        val packName = pack.firstOrNull()?.emojiPackage ?: return
        pack.forEach { it.usedCount = prefs.getInt(key(it), 0) }
        emojis.value = (emojis.value.orEmpty().filter { it.emojiPackage != packName } + pack)
            .sortedWith(compareBy({ it.emojiPackage }, { it.name }))
    }

    fun emojiUsed(emoji: Emoji) {
        val count = prefs.getInt(key(emoji), 0) + 1
        prefs.edit().putInt(key(emoji), count).apply()
        emojis.value = emojis.value.orEmpty().map {
            if (key(it) == key(emoji)) it.copy(usedCount = count) else it
        }
    }

    private fun key(emoji: Emoji) = "used_${emoji.emojiPackage}/${emoji.name}"

    companion object {
        private const val PREFS_NAME = "emoji_store"

        @Volatile
        private var INSTANCE: EmojiRepository? = null

        fun getInstance(context: Context): EmojiRepository {
            val app = context.applicationContext
            return INSTANCE?.takeIf { it.context === app } ?: synchronized(this) {
                INSTANCE?.takeIf { it.context === app } ?: EmojiRepository(app).also { INSTANCE = it }
            }
        }
    }
}
