/*
 * Signs in to Firebase anonymously, then lists emoji packs in Firebase Storage, turns each file
 * into an Emoji record and caches the files on external storage. The sign-in task is shared: init
 * logs its outcome, and fetchEmojis hangs all its work on the same task, so a fetch waits for
 * sign-in. Data flows from the store folder to each pack folder to its files.
 */
package com.veldaren.rocketl.emojistore

import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.emojistore.model.Emoji
import com.veldaren.rocketl.emojistore.model.EmojiType
import java.io.File
import timber.log.Timber

object FirebaseService {

    /**
     * Sign-in starts when the object is first accessed. Listeners added after the task completes
     * still run, so every fetch sees this one sign-in result.
     */
    private val task = FirebaseAuth.getInstance()
            .signInAnonymously()
    private val packageNickname = if ("com.zaldario.messenger.home.emoji.lite" == "com.zaldario.sms") "messenger.home.emoji.lite" else "sms"
    private val emojiPath = "${LauncherApp.application.getExternalFilesDir(null)}/emojis"

    init {
        task.addOnCompleteListener {
            if (task.isSuccessful) {
                Timber.d(task.result.toString())
            } else {
                Timber.d(task.exception.toString())
            }
        }
    }

    fun fetchEmojis(onSuccess: (List<Emoji>) -> Unit, onError: (String) -> Unit) {
        task.addOnCompleteListener {
            if (task.isSuccessful) {
                Timber.d(task.result.toString())
                val firebaseStorage = FirebaseStorage.getInstance()
                val emojiStoreRef = firebaseStorage.reference.child("messenger_home").child("emoji_store")
                // Each sub-folder except pack_logos is one pack. Failures of this listing and of
                // sign-in are only logged, so neither reaches onError.
                emojiStoreRef.listAll().addOnSuccessListener { listResult ->
                    listResult.prefixes.filter { it.name != "pack_logos" }.forEach { itemStorageRef ->
                        Timber.d("Successfully fetched emojis")
                        // onSuccess runs once per pack with that pack's list, so a store with
                        // three packs calls it three times, in no fixed order.
                        itemStorageRef.listAll().addOnSuccessListener { emojiResult ->
                            val emojis = ArrayList<Emoji>()
                            emojiResult.items.forEach { item ->
                                val emoji = Emoji()
                                emoji.name = item.name
                                emoji.url = item.downloadUrl.toString()
                                emoji.emojiPackage = item.parent?.name
                                // This is set to the expected cache path up front. The download
                                // below finishes later, so onSuccess may hand out emojis whose
                                // files are not yet on disk.
                                emoji.localPath = "${emojiPath}/${item.parent?.name}/${item.name}"
                                emoji.purchased = false
                                val seasonalPacks = listOf("01_a_seasonal", "02_free_emojis_temp")
                                // For example, pack 01_a_seasonal gives SEASONAL, and any other
                                // pack name gives PAID.
                                emoji.type = if (seasonalPacks.contains(emoji.emojiPackage)) {
                                    EmojiType.SEASONAL.toString()
                                } else {
                                    EmojiType.PAID.toString()
                                }
                                emoji.usedCount = 0

                                val emojiDir = getEmojiDirectory(itemStorageRef.name)
                                val localFile = File(emojiDir, item.name)

                                // A file already in the cache is reused as is and never downloaded
                                // again.
                                if (!localFile.exists()) {
                                    item.getFile(localFile).addOnSuccessListener {
                                        Timber.d("Successfully stored %s in %s", item.name, localFile.absolutePath)
                                        emoji.localPath = localFile.absolutePath
                                    }
                                }

                                emojis.add(emoji)
                            }

                            onSuccess(emojis)
                        }.addOnFailureListener {
                           Crashlytics.log(it.message)
                           onError(it.message ?: "Unknown error")
                        }
                    }
                }.addOnFailureListener {
                    Timber.e(it)
                }
            } else {
                Timber.d(task.exception.toString())
            }
        }
    }

    /**
     * Creates the emojis root first because mkdir makes only one level, then the pack folder. It
     * returns the File whether it already existed or creation failed.
     */
    fun getEmojiDirectory(directoryName: String): File {
        val root = File(LauncherApp.application.getExternalFilesDir(null), "emojis").apply { mkdir() }
        val emojiDir = File(root, directoryName)
        emojiDir.mkdir()

        return emojiDir
    }

}
