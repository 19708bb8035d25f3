/*
 * Top-level function that passes its callbacks straight to the service's fetchEmojis.
 */
package com.veldaren.rocketl.emojistore

import com.veldaren.rocketl.emojistore.model.Emoji

fun fetchEmojis(
    service: FirebaseService,
    onSuccess: (List<Emoji>) -> Unit,
    onError: (String) -> Unit
) = service.fetchEmojis(onSuccess, onError)
