/*
 * Returns the per-application EmojiRepository singleton, and a new ViewModelFactory over it on
 * each call.
 */
package com.veldaren.rocketl.emojistore

import android.content.Context
import androidx.lifecycle.ViewModelProvider

object Injection {

    fun provideEmojiRepository(context: Context): EmojiRepository = EmojiRepository.getInstance(context)

    fun provideViewModelFactory(context: Context): ViewModelProvider.Factory =
        ViewModelFactory(provideEmojiRepository(context))
}
