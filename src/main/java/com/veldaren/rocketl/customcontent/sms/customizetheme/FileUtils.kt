package com.veldaren.rocketl.customcontent.sms.customizetheme

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import timber.log.Timber

class FileUtils(private val context: Context) {

    /**
     * A local file path for a picked image: a file Uri's own path, or a copy of a content Uri's
     * data in the app's files; null when the data can't be read.
     */
    fun getPath(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        return try {
            val file = File(context.filesDir, "chat_background_${System.currentTimeMillis()}")
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
