/*
 * Signs in to Firebase anonymously, then walks two subfolders of a Firebase Storage path and
 * downloads each file into a matching local folder, skipping files already on disk. Call
 * signInAnonymously first: it waits on the sign-in, starts the download on success and sets the
 * activity as the listener. All Storage callbacks are tied to the activity. A shared counter
 * counts finished downloads, and the listener is told once it reaches 100.
 */
package com.veldaren.rocketl.emojistore

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class EmojiService(val activity: Activity) {

    /**
     * Sign-in starts as soon as the object is built; signInAnonymously only adds the completion
     * callback.
     */
    private val task = FirebaseAuth.getInstance().signInAnonymously()

    private val emojisFolder = "allEmojis"
    internal var mainUIScope = CoroutineScope(Dispatchers.Main + Job())
    internal var listener: EmojiServiceListener? = null
    internal var counter = 0

    fun signInAnonymously() {
        task.addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                mainUIScope.launch {
                    downloadEmojis()
                }
                Timber.d("${task.result}")
            } else {
                Timber.d("${task.exception}")
            }
        }
        // Throws ClassCastException if the activity does not implement EmojiServiceListener.
        this.listener = this.activity as EmojiServiceListener
    }

    internal fun downloadEmojis() {
        Timber.d("DownloadEmojis")
        val storage = FirebaseStorage.getInstance()
        val emojiRef = storage.reference.child("messenger_home").child("emoji_store")
        // Of the listed prefixes, only the folders named animoji and 01_a_seasonal are walked.
        emojiRef.listAll()
                .addOnSuccessListener(activity) { prefixes ->
                    prefixes.prefixes.filter { it.name == "animoji" || it.name == "01_a_seasonal" }.forEach { prefix ->
                        Timber.d("${prefix.name}")
                        prefix.listAll()
                            .addOnSuccessListener(activity) { items ->
                                items.items.forEach { item ->
                                    Timber.d("${item.name}")
                                    val directory = getEmojiDirectory(prefix.name)
                                    val tmpFile = File(directory, item.name)
                                    // Files already present are not downloaded again and do not
                                    // add to the counter.
                                    if (!tmpFile.exists()) {
                                        item.getFile(tmpFile)
                                            .addOnSuccessListener {
                                                Timber.d("Successfully stored %s", item.name)
                                                counter++
                                                // The listener is notified once exactly 100 files have been downloaded
                                                if(counter == 100) {
                                                    Timber.d("Finished task")
                                                    listener?.downloadCompleted()
                                                }
                                            }
                                    }
                                }
                            }
                            .addOnFailureListener {
                                Timber.e(it)
                            }
                    }
                }
                .addOnFailureListener {
                    Timber.e(it)
                }
    }

    /**
     * Returns the prefix's folder under the emojis folder, for example <external
     * files>/emojis/animoji, and creates both if they are missing.
     */
    internal fun getEmojiDirectory(prefix: String): File {
        val baseDir = File(activity.getExternalFilesDir(null), "emojis")
        baseDir.mkdir()
        return File(baseDir, prefix).also { it.mkdir() }
    }

    interface EmojiServiceListener {
        fun downloadCompleted()
    }
}
