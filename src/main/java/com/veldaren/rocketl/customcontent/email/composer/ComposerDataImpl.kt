/*
 * Sends a composed MIME message through the Gmail API, and extends the shared email data source so
 * the composer also gets its read operations. The message is converted to Gmail's raw form by
 * EmailComposerUtil and sent as the account the credential belongs to.
 */
package com.veldaren.rocketl.customcontent.email.composer

import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.customcontent.email.EmailDataImpl
import com.veldaren.rocketl.customcontent.email.EmailDataLocal
import com.veldaren.rocketl.customcontent.email.base.ComposerContract

import io.reactivex.Observable

import javax.mail.internet.MimeMessage

import timber.log.Timber

class ComposerDataImpl constructor(emailDataLocal: EmailDataLocal,
                                   httpTransport: HttpTransport,
                                   jacksonFactory: JacksonFactory
) : EmailDataImpl(emailDataLocal, httpTransport, jacksonFactory), ComposerContract.ComposerData {

    override fun sendMessage(credential: GoogleAccountCredential, mimeMessage: MimeMessage): Observable<Message> {
        // fromCallable defers the network send until subscription and routes any thrown exception
        // to onError, so the subscriber chooses the thread it runs on.
        return Observable.fromCallable<Message> { sendMessageInternal(credential, mimeMessage) }
    }

    private fun sendMessageInternal(credential: GoogleAccountCredential, mimeMessage: MimeMessage): Message {
        // Builds a fresh Gmail client for each send, authorised by the given credential.
        val androidTransport = AndroidHttp.newCompatibleTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()
        val gmailApi = Gmail.Builder(androidTransport, jsonFactory, credential)
                .setApplicationName(LauncherApp.application.getString(R.string.app_name))
                .build()
        val apiMessage = EmailComposerUtil.createMessageWithEmail(mimeMessage)
        // Send the message to the server
        val sentMessage = gmailApi.users().messages().send("me", apiMessage).execute()
        Timber.d("Message id: %s", sentMessage.id)
        Timber.d(sentMessage.toPrettyString())
        return sentMessage
    }
}
