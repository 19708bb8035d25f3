package com.veldaren.rocketl.emojistore.model

/**
 * One emoji image of a pack in the emoji store; [type] is an [EmojiType] name.
 */
data class Emoji(
    var name: String? = null,
    var url: String? = null,
    var emojiPackage: String? = null,
    var localPath: String? = null,
    var purchased: Boolean = false,
    var type: String? = null,
    var usedCount: Int = 0
)
