/*
 * Declares the contracts for the email detail screen: a view that receives fetch and read-status
 * results and supplies the Google account credential, a presenter that the view attaches to and
 * drives, and a data source whose operations return RxJava Observables. The presenter sits between
 * the two, calling the data source and reporting each success or error back through the view
 * callbacks.
 */
package com.veldaren.rocketl.customcontent.email.base

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.veldaren.rocketl.customcontent.email.Mail
import com.veldaren.rocketl.customcontent.email.RMLabel

import io.reactivex.Observable

interface EmailContract {

    interface EmailDetailView {
        fun onFetchMailSuccess(mail: Mail)

        fun onFetchMailError(error: Throwable)

        fun onChangeMailStatusSuccess(mail: Mail, isRead: Boolean)

        fun onChangeMailStatusError(error: Throwable)

        /**
         * Returns null when the view has no credential to offer, so callers must handle that case.
         */
        fun getCredentials(): GoogleAccountCredential?

    }

    interface EmailDetailPresenter {
        fun attachView(view: EmailDetailView?)

        fun detachView(view: EmailDetailView?)

        fun setEmailReadStatus(mail: Mail?, isRead: Boolean)

        fun getMail(): Mail?

        fun fetchMail(id: String?)

    }

    interface EmailData {
        fun getLabels(credential: GoogleAccountCredential?): Observable<Collection<RMLabel?>?>

        fun getTotalItemCount(credential: GoogleAccountCredential?, label: RMLabel?, maxItemCount: Int): Observable<Int>?

        fun getMails(credential: GoogleAccountCredential?, label: RMLabel?, maxCounts: Int): Observable<List<Mail?>?>?

        fun getMailDetails(credential: GoogleAccountCredential?, label: RMLabel?, infoList: List<Mail?>?): Observable<MutableList<Mail?>?>?

        fun getTotalUnreadCount(credential: GoogleAccountCredential?, label: RMLabel?): Observable<Int>

        /**
         * Unlike the other lookups here, takes neither a credential nor a label.
         */
        fun getMail(messageId: String?): Observable<Mail>

        fun getRawMailBody(credentials: GoogleAccountCredential?, messageId: String?): Observable<String>?

        fun setMailStatus(mail: Mail?, isRead: Boolean): Observable<Mail?>?

    }
}
