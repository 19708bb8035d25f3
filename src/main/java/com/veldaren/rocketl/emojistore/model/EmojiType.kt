/*
 * The emoji kinds. Emoji.type stores one of these names as a plain string.
 */
package com.veldaren.rocketl.emojistore.model

enum class EmojiType {
    SEASONAL,
    PAID
}
