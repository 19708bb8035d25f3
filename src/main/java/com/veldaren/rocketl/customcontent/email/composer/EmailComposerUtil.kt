/*
 * Builds javax.mail MIME messages from recipient arrays, subject, body and optional attachments,
 * and converts a finished message into the Gmail API Message form. createEmail and
 * createEmailWithAttachment share addRecipients. The attachment variant wraps the body and each
 * file in a multipart and names each part using the MIME type returned by getMimeType.
 * createMessageWithEmail serialises the result so it can be sent.
 */
package com.veldaren.rocketl.customcontent.email.composer

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import com.google.api.client.util.Base64
import com.veldaren.rocketl.customcontent.email.Attachment

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.Properties

import javax.mail.MessagingException
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.Session

object EmailComposerUtil {

    /**
     * A null from, subject or body leaves the corresponding field of the message unset.
     */
    @Throws(MessagingException::class)
    fun createEmail(to: Array<String?>, cc: Array<String?>?, bcc: Array<String?>?, from: String?,
                    subject: String?, bodyText: String?): MimeMessage {
        val props = Properties()
        // Uses the process-wide default Session with empty properties; here the session only
        // serves to construct the message, since sending goes through the Gmail API.
        val session = Session.getDefaultInstance(props, null)
        val email = MimeMessage(session)
        if (from != null) {
            email.setFrom(InternetAddress(from))
        }

        addRecipients(email, to, cc, bcc)

        if (subject != null) {
            email.setSubject(subject)
        }
        if (bodyText != null) {
            email.setText(bodyText)
        }
        return email
    }

    /**
     * Null entries are skipped; a malformed address makes InternetAddress throw AddressException,
     * a MessagingException that aborts the whole build.
     */
    private fun addRecipients(email: MimeMessage, to: Array<String?>, cc: Array<String?>?, bcc: Array<String?>?) {
        for (toEmail: String? in to) {
            if (toEmail != null) {
                val toAddress = InternetAddress(toEmail)
                email.addRecipient(javax.mail.Message.RecipientType.TO, toAddress)
            }
        }

        if (cc != null) {
            for (ccEmail: String? in cc) {
                if (ccEmail != null) {
                    val ccAddress = InternetAddress(ccEmail)
                    email.addRecipient(javax.mail.Message.RecipientType.CC, ccAddress)
                }
            }
        }

        if (bcc != null) {
            for (bccEmail: String? in bcc) {
                if (bccEmail != null) {
                    val bccAddress = InternetAddress(bccEmail)
                    email.addRecipient(javax.mail.Message.RecipientType.BCC, bccAddress)
                }
            }
        }
    }

    @Throws(MessagingException::class, IOException::class)
    fun createMessageWithEmail(emailContent: MimeMessage): com.google.api.services.gmail.model.Message {

        val buffer = ByteArrayOutputStream()
        // The full message, headers included, is serialised and then encoded with URL-safe Base64,
        // which is the form the Gmail API raw field takes.
        emailContent.writeTo(buffer)
        val bytes = buffer.toByteArray()
        val encodedEmail = Base64.encodeBase64URLSafeString(bytes)
        var message = com.google.api.services.gmail.model.Message()
        message.raw = encodedEmail
        return message
    }

    /**
     * Unlike createEmail, this requires from, subject and body to be non-null.
     */
    @Throws(IOException::class, MessagingException::class)
    fun createEmailWithAttachment(to: Array<String?>, cc: Array<String?>?, bcc: Array<String?>?, from: String
                                  , subject: String, bodyText: String, attachments: List<Attachment?>?, context: Context): MimeMessage {
        val props = Properties()
        val session = Session.getDefaultInstance(props, null)
        val email = MimeMessage(session)
        email.setFrom(InternetAddress(from))

        addRecipients(email, to, cc, bcc)

        email.setSubject(subject)
        var mimeBodyPart = MimeBodyPart()
        // The body text becomes the first part of the multipart, placed before any attachment.
        mimeBodyPart.setContent(bodyText, "text/plain")

        val mimeMultipart = MimeMultipart()
        mimeMultipart.addBodyPart(mimeBodyPart)

        attachments?.let {
            for (i in it.indices) {
                it[i]?.let { attachment ->
                    val file = attachment.file
                    var attachmentSubType: List<String>? = null
                    // Null entries and attachments without a file are dropped without error.
                    if (file != null) {
                        mimeBodyPart = MimeBodyPart()
                        val type = this.getMimeType(it[i]!!.uri, context)
                        mimeBodyPart.attachFile(file)
                        // A type such as image/png splits into [image, png]; a null type, or one
                        // without a slash, keeps the original file name.
                        if (type != null) {
                            attachmentSubType = type.split("/")
                        }
                        // The subtype is appended directly to the file name. For example, a file
                        // named clip with type video/x-matroska becomes clipmkv, and one named
                        // photo with image/png becomes photopng.
                        if (attachmentSubType != null && attachmentSubType.size > 1) {
                            if (attachmentSubType[0] == "video" && attachmentSubType[1] == "x-matroska") {
                                mimeBodyPart.fileName = file.name + "mkv"
                            } else {
                                mimeBodyPart.fileName = file.name + attachmentSubType[1]
                            }
                        } else {
                            mimeBodyPart.fileName = file.name
                        }
                        mimeMultipart.addBodyPart(mimeBodyPart)
                    }
                }
            }
        }

        email.setContent(mimeMultipart)
        return email

    }

    /**
     * Content URIs are resolved through the ContentResolver; any other URI has the extension of
     * its string form lowercased and looked up in MimeTypeMap. Returns null when neither source
     * knows the type.
     */
    fun getMimeType(uri: Uri, context: Context): String? {
        val mimeType: String?
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cr = context.contentResolver
            mimeType = cr.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
        }
        return mimeType
    }

}
