/*
 * Presents the compose screen by reading recipients, subject, body, attachments and credentials
 * from the attached view. It builds a MIME message with EmailComposerUtil and sends it through the
 * composer data source on an IO thread, with results delivered to view callbacks on the main
 * thread. A referenced mail, if fetched beforehand, adds reply headers to the outgoing message.
 * attachView must come first because every path dereferences the view with !!, and detachView
 * disposes all tracked subscriptions.
 */
package com.veldaren.rocketl.customcontent.email.composer

import com.veldaren.rocketl.customcontent.email.Mail
import com.veldaren.rocketl.customcontent.email.base.ComposerContract

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.ArrayList

import javax.mail.MessagingException
import javax.mail.internet.MimeMessage

class ComposerPresenterImpl constructor(private val composerData: ComposerContract.ComposerData) : ComposerContract.ComposerPresenter {

    /**
     * Holds every subscription started here so that detachView can cancel them.
     */
    private val disposableList: MutableList<Disposable?> = ArrayList()
    private var mView: ComposerContract.ComposerView? = null
    /**
     * Set only after a successful fetch; while set, each send is marked as a reply to it.
     */
    private var mReferencedMail: Mail? = null

    override fun attachView(view: ComposerContract.ComposerView) {
        mView = view
    }

    /**
     * Pending subscriptions are disposed so that no later callback dereferences the cleared view.
     */
    override fun detachView() {
        mView = null
        dispose()
    }

    override fun sendMail() {
        createMimeMessage()
    }

    override fun fetchReferencedMail(id: String?) {
        // A null id makes no request and leaves mReferencedMail as it was.
        if (id == null) return

        val disposable = composerData.getMail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mReferencedMail = it
                    mView!!.onFetchReferencedMailSuccess(it)
                }, {
                    mView!!.onFetchReferencedMailError(it)
                }, FetchReferencedMailAction)
        disposableList.add(disposable)
    }

    private fun createMimeMessage() {
        val toRecipients = mView!!.toRecipients
        val toEmailStrings: Array<String?> = arrayOfNulls(toRecipients.size)
        for (i in toRecipients.indices) {
            val recipient = toRecipients[i]
            toEmailStrings[i] = recipient.value
        }

        // Cc and Bcc stay null when the view gives none or an empty list, and EmailComposerUtil
        // then adds no recipients of that kind.
        var ccEmailStrings: Array<String?>? = null
        val ccRecipients = mView!!.ccRecipients
        if (ccRecipients != null && ccRecipients.isNotEmpty()) {
            ccEmailStrings = arrayOfNulls(ccRecipients.size)
            for (i in ccRecipients.indices) {
                val recipient = ccRecipients[i]
                ccEmailStrings[i] = recipient.value
            }
        }

        var bccEmailStrings: Array<String?>? = null
        val bccRecipients = mView!!.bccRecipients
        if (bccRecipients != null && bccRecipients.isNotEmpty()) {
            bccEmailStrings = arrayOfNulls(bccRecipients.size)
            for (i in bccRecipients.indices) {
                val recipient = bccRecipients[i]
                bccEmailStrings[i] = recipient.value
            }
        }
        val subject = mView!!.subject
        val body = mView!!.body
        try {
            val googleAccountCredential = mView!!.credentials
            // The selected account name is used as the From address.
            val sender = googleAccountCredential!!.selectedAccountName
            val attachments = mView!!.attachments
            val mimeMessage: MimeMessage
            // Without attachments a plain text message is built; otherwise a multipart one is
            // built, which also needs the view's context to resolve each attachment's MIME type.
            if (attachments.isEmpty()) {
                mimeMessage = EmailComposerUtil.createEmail(
                        toEmailStrings,
                        ccEmailStrings,
                        bccEmailStrings,
                        sender,
                        subject,
                        body)
            } else {
                mimeMessage = EmailComposerUtil.createEmailWithAttachment(toEmailStrings,
                        ccEmailStrings, bccEmailStrings,
                        sender, subject, body, attachments, mView!!.context)
            }
            // Reply headers carry the referenced mail's Message-ID header value, and Reply-To is
            // set to the sender.
            mReferencedMail?.let {
                mimeMessage.addHeader("Reply-To", "<$sender>")
                mimeMessage.addHeader("In-Reference-To", it.headerMessageID)
                mimeMessage.addHeader("References", it.headerMessageID)
            }
            sendMessageInternal(mimeMessage)
        } catch (mex: MessagingException) {
            mex.printStackTrace()
            mView!!.onSendMailError(mex)
        } catch (e: IOException) {
            e.printStackTrace()
            mView!!.onSendMailError(e)
        }

    }

    private fun sendMessageInternal(mimeMessage: MimeMessage) {
        // The credential is read from the view again at send time and must be non-null.
        val disposable = composerData.sendMessage(mView!!.credentials!!, mimeMessage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView!!.onSendMailSuccess(it)
                }, {
                    mView!!.onSendMailError(it)
                }, SendMessageAction)
        disposableList.add(disposable)
    }

    private fun dispose() {
        disposableList.let {
            // Walks the list backwards and disposes each live subscription; null or
            // already-disposed entries are skipped, and all entries stay in the list.
            for (i in it.indices.reversed()) {
                val disposable: Disposable? = it[i]
                if (disposable != null && !disposable.isDisposed) {
                    disposable.dispose()
                }
            }
        }
    }

}
