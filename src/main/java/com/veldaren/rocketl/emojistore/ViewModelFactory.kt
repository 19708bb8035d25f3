/*
 * Creates an EmojiViewModel over the given repository when the requested class can hold one,
 * meaning EmojiViewModel itself or a supertype. Any other class throws IllegalArgumentException.
 */
package com.veldaren.rocketl.emojistore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val repository: EmojiRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(EmojiViewModel::class.java)) {
            // This cast cannot fail, because the isAssignableFrom check above has already passed.
            @Suppress("UNCHECKED_CAST")
            return EmojiViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class $modelClass")
    }
}
