/*
 * Runs a Gmail compose screen that can pre-fill a reply, pick contacts and attachments, choose the
 * sending account and send the message through an injected presenter. onCreate injects the
 * presenter and attaches this view. When the intent carries a mail id, it asks for the referenced
 * mail, then binds the widgets, loads contacts (or asks for permission first) and builds the
 * account delegate. The ComposerView getters expose the form's recipients, subject, body,
 * attachments and credentials. Send and fetch outcomes come back through the onSendMail and
 * onFetchReferencedMail overrides. Activity results are split by request code: file picks are
 * handled here and every other code goes to the account delegate.
 */
package com.veldaren.rocketl.customcontent.email.composer

import android.Manifest
import android.accounts.AccountManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.services.gmail.model.Message
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.customcontent.email.Attachment
import com.veldaren.rocketl.customcontent.email.Mail
import com.veldaren.rocketl.customcontent.email.base.ComposerContract
import com.veldaren.rocketl.customcontent.email.base.GMailAccountContract
import com.veldaren.rocketl.customcontent.email.composer.contacts.ContactsAutoCompleteTextView
import com.veldaren.rocketl.customcontent.email.composer.contacts.EmailContactsController
import com.veldaren.rocketl.customcontent.email.composer.contacts.Recipient
import com.veldaren.rocketl.customcontent.email.inbox.GMailAccountPresenterImpl
import com.veldaren.rocketl.util.FileUtils
import com.veldaren.rocketl.util.PathUtil
import com.veldaren.rocketl.util.Utils

import java.io.File
import java.net.URISyntaxException

import me.drakeet.support.toast.ToastCompat

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

/**
 * Acts as both the composer view for the presenter and the account view for the account delegate,
 * so every UI callback from either lands here.
 */
class EmailComposerActivity : AppCompatActivity(),
    ActivityCompat.OnRequestPermissionsResultCallback, ComposerContract.ComposerView,
    GMailAccountContract.GMailAccountView {

    /**
     * Filled by the Dagger inject call in onCreate; every use goes through ?. so calls made before
     * injection are skipped rather than failing.
     */
    var mEmailComposerPresenter: ComposerContract.ComposerPresenter? = null

    private var fromTextView: TextView? = null
    private var sendButton: ImageView? = null
    private var ccBccButton: ImageButton? = null
    private var attachButton: ImageView? = null
    private var attachmentView: AttachmentView? = null

    internal var toContactTextView: ContactsAutoCompleteTextView? = null
    internal var ccContactTextView: ContactsAutoCompleteTextView? = null
    internal var bccContactTextView: ContactsAutoCompleteTextView? = null
    private var subjectEditText: EditText? = null
    private var bodyEditText: EditText? = null
    private var progressBar: ProgressBar? = null
    internal var buttonsLayout: View? = null
    /**
     * Keeps the data of the latest onActivityResult so getAccountRequestResult can read the chosen
     * account name later; every result, including file picks, overwrites it.
     */
    private var activityResultIntent: Intent? = null
    /**
     * Created in initializeAccount with the stored account name; it supplies credentials and
     * receives activity results whose code is not REQUEST_FILE_SELECT.
     */
    private var mAccountDelegate: GMailAccountContract.GMailAccountPresenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as LauncherApp
        // Injection must run before attachView, because the presenter field stays null until the
        // component fills it.
        DaggerEmailComposerComponent.builder().appComponent(app.getAppComponent()).build().inject(this)

        mEmailComposerPresenter?.attachView(this)

        // getReplyIntent only adds EXTRA_MAIL_ID for a non-empty id, so externalGmailId can be
        // null here and is passed to the presenter as is.
        intent?.also {
            val externalGmailId = it.getStringExtra(EXTRA_MAIL_ID)
            mEmailComposerPresenter?.fetchReferencedMail(externalGmailId)
        }

        // The view lookups below depend on this layout being set first; before it, findViewById
        // has no hierarchy to search.
        setContentView(R.layout.activity_email_composer)
        attachmentView = findViewById(com.veldaren.rocketl.R.id.composer_attachment_view)
        toContactTextView = findViewById(com.veldaren.rocketl.R.id.componser_contact_actv)
        ccContactTextView = findViewById(com.veldaren.rocketl.R.id.componser_cc_contact_actv)
        bccContactTextView = findViewById(com.veldaren.rocketl.R.id.componser_bcc_contact_actv)
        fromTextView = findViewById(com.veldaren.rocketl.R.id.componser_email_from_tv)
        subjectEditText = findViewById(com.veldaren.rocketl.R.id.componser_email_subject_et)
        bodyEditText = findViewById(com.veldaren.rocketl.R.id.componser_email_body_et)
        progressBar = findViewById(com.veldaren.rocketl.R.id.composer_progress_bar)
        findViewById<ImageView>(com.veldaren.rocketl.R.id.iv_fragment_email_composer_back).setOnClickListener {
            finish()
        }


        findViewById<Toolbar>(com.veldaren.rocketl.R.id.composer_toolbar).setNavigationOnClickListener { finish() }

        ccBccButton = findViewById(com.veldaren.rocketl.R.id.composer_ccbcc_button)
        // Reveals the cc and bcc rows and hides the button itself, so the expansion happens once
        // and cannot be collapsed again.
        ccBccButton?.setOnClickListener {
            Utils.trackEvent("inbox_composer_ccbcc_clicked", this@EmailComposerActivity)

            val ccRV = findViewById<View>(com.veldaren.rocketl.R.id.composer_cc_rv)
            val bccRV = findViewById<View>(com.veldaren.rocketl.R.id.composer_bcc_rv)

            ccRV.visibility = View.VISIBLE
            bccRV.visibility = View.VISIBLE
            it.visibility = View.GONE
        }

        buttonsLayout = findViewById(com.veldaren.rocketl.R.id.rl_activity_email_composer_tb_wrapper)
        sendButton = findViewById(com.veldaren.rocketl.R.id.composer_send_button)
        sendButton?.setOnClickListener {
            Utils.trackEvent("inbox_composer_send_clicked", this@EmailComposerActivity)

            // The button stays disabled until onSendMailSuccess or the non-auth branch of
            // onSendMailError enables it again; the auth-prompt branch leaves it disabled.
            it.isEnabled = false
            sendMessage()
        }

        attachButton = findViewById(com.veldaren.rocketl.R.id.composer_attach_btn)
        attachButton?.setOnClickListener { showFileChooser() }

        // With the permission already held, contacts load now; otherwise they load from
        // onRequestPermissionsResult once the user grants it.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            initializeContacts()
        } else {
            requestContactPerm()
        }

        initializeAccount()


        Utils.trackEvent("inbox_composer_shown", this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // onCreate has already attached the view, so attachView can run a second time here;
        // detachView is paired with window detachment below.
        mEmailComposerPresenter?.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        mEmailComposerPresenter?.detachView()
    }

    /**
     * Swaps the button row for the progress bar before sending; onAccountAuthorized reuses it to
     * resend after authorization.
     */
    private fun sendMessage() {
        buttonsLayout?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        mEmailComposerPresenter?.sendMail()
    }

    private fun initializeContacts() {
        val emailContactsController = EmailContactsController(this)
        val context = this
        emailContactsController.getContacts(object : EmailContactsController.Callback {
            override fun onSuccess(contacts: List<Recipient>) {
                toContactTextView?.initialize(context, contacts)
                ccContactTextView?.initialize(context, contacts)
                bccContactTextView?.initialize(context, contacts)
            }

            // Falls back to an empty list so all three recipient fields are still initialized and
            // usable for typed addresses.
            override fun onError(error: Throwable) {
                error.printStackTrace()

                val contacts = ArrayList<Recipient>()
                toContactTextView?.initialize(context, contacts)
                ccContactTextView?.initialize(context, contacts)
                bccContactTextView?.initialize(context, contacts)
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Prefills a reply from the fetched mail: recipient, a "RE: " subject and a quoted, coloured
     * copy of the snippet.
     */
    internal fun setReferencedMail(mail: Mail) {
        Utils.trackEvent("inbox_composer_message_referenced", this)
        mail.apply {
            // Prefers the Reply-To header and falls back to the sender. The whole string becomes
            // the Recipient when any email address is found anywhere inside it, not just the part
            // that matched.
            val replyto = if (TextUtils.isEmpty(headerReplyTo)) from else headerReplyTo
            val matcher = Patterns.EMAIL_ADDRESS.matcher(replyto)
            if (matcher.find()) {
                toContactTextView?.addRecipient(Recipient(replyto))
            }

            subjectEditText?.setText(String.format("RE: %s", subject))
            // With no snippet, the recipient and subject are still set, but the body is left
            // untouched.
            if (TextUtils.isEmpty(snippet)) {
                return
            }

            // Quote the original snippet by prefixing each line with "> "
            val reply = snippet.replace("(?m)^".toRegex(), "> ")
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append("\n\n")
            spannableStringBuilder.append(reply)

            // The span starts at 2 to skip the two leading newlines and ends at reply.length + 2.
            // For example, snippet "hi\nyo" becomes "> hi\n> yo" (10 chars), giving text of length
            // 12 and a span over 2..12, which colours exactly the quote.
            spannableStringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#BA55D3")), 2, reply.length + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            bodyEditText?.setText(spannableStringBuilder)
            // Puts the cursor before the blank lines so the user types above the quoted text.
            bodyEditText?.setSelection(0)
        }
    }

    /**
     * Returns null when the field view was not found; the same holds for the cc and bcc getters.
     */
    override fun getToRecipients(): List<Recipient>? {
        return toContactTextView?.selected
    }

    override fun getCcRecipients(): List<Recipient>? {
        return ccContactTextView?.selected
    }

    override fun getBccRecipients(): List<Recipient>? {
        return bccContactTextView?.selected
    }

    override fun getSubject(): String {
        return subjectEditText?.text.toString()
    }

    override fun getBody(): String {
        return bodyEditText?.text.toString()
    }

    override fun getAttachments(): List<Attachment>? {
        return attachmentView?.attachments
    }

    /**
     * Credentials come from the account delegate, so they reflect whichever account name was last
     * set on it.
     */
    override fun getCredentials(): GoogleAccountCredential? {
        return mAccountDelegate?.getCredentials()
    }

    private fun initializeAccount() {
        val settings = PreferenceManager.getDefaultSharedPreferences(this)
        // Reads the account saved under "accountName" in the default preferences; it is null when
        // nothing was saved, and that null is shown and passed on.
        val accountName = settings.getString("accountName", null)

        mAccountDelegate = GMailAccountPresenterImpl(this, accountName);
        updateFromAccount(accountName);

        // Tapping the From line opens the account chooser; its result returns with request code
        // 1000 and goes to the delegate.
        fromTextView?.setOnClickListener() {
            doShowAccountChooser()
        }
    }

    private fun updateFromAccount(accountName: String?) {
        mAccountDelegate?.accountName = accountName;
        fromTextView?.text = accountName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Stored before routing so the delegate, called in the else branch, can read the account
        // name through getAccountRequestResult.
        activityResultIntent = data
        when (requestCode) {
            // A file pick that did not return RESULT_OK is dropped here and is not forwarded to
            // the delegate. A successful pick without a uri throws NullPointerException.
            REQUEST_FILE_SELECT -> if (resultCode == RESULT_OK) {
                val uri = data?.data
                Timber.d("File Uri: " + uri)
                if (uri != null) {
                    addAttachment(uri)
                } else {
                    throw NullPointerException()
                }
            }
            else -> mAccountDelegate?.onActivityResult(requestCode, resultCode);
        }
    }

    override fun getAccountRequestResult(): String? {
        // Reads the account name extra that the account chooser returns; it is null when the last
        // result came from elsewhere or carried no data.
        return activityResultIntent?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
    }

    /**
     * Builds an Attachment from a picked uri: it takes the extension, takes the display name when
     * a filesystem path resolves, and makes a local copy whose size decides acceptance.
     */
    private fun addAttachment(uri: Uri) {
        try {
            val attachment = Attachment()
            attachment.extension = FileUtils.getExtension(this, uri)

            val path = PathUtil.getPath(this, uri)
            if (path != null) {
                attachment.ogName = File(path).name
            }

            // The copy is made before the size check, and the attachment refers to this copy
            // rather than the picked original. onSendMailSuccess deletes these copies.
            val pathToFile = FileUtils.getControlledCopy(this, uri)
            val sizeBytes = pathToFile?.length() ?: 0
            // Integer division rounds down, so the limit lets anything below 6 MiB through. For
            // example, 6,186,598 bytes gives 5 and is accepted, while 6,291,456 bytes gives 6 and
            // is rejected. A missing copy counts as 0 bytes and is caught by the null branch
            // below.
            val sizeMB = sizeBytes / 1024 / 1024
            if (sizeMB > 5) {
                ToastCompat.makeText(applicationContext, "MmsAttachment is too large", Toast.LENGTH_SHORT)
                        .show()
                return
            }
            attachment.file = pathToFile
            attachment.uri = uri

            if (pathToFile != null) {
                Timber.d(pathToFile.absolutePath)
                attachmentView?.addAttachment(attachment)
                Utils.trackEvent("inbox_composer_attachment_added", this)
            } else {
                ToastCompat.makeText(applicationContext, "Your file couldn't be attached", Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: URISyntaxException) {
            ToastCompat.makeText(applicationContext, "Your file couldn't be attached", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * The rationale string is shown by EasyPermissions if the user needs convincing; the outcome
     * arrives in onRequestPermissionsResult with REQ_PERM_CONTACTS.
     */
    private fun requestContactPerm() {
        Utils.trackEvent("inbox_composer_contact_perm_requested", this)
        EasyPermissions.requestPermissions(
                this, "We need access to your contacts to suggest people from your address book",
                REQ_PERM_CONTACTS, Manifest.permission.READ_CONTACTS
        )
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the contacts request is handled. The GET_ACCOUNTS request (code 1003) gets nothing
        // beyond the super call, and a denial leaves the recipient fields uninitialized.
        if (requestCode == REQ_PERM_CONTACTS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Utils.trackEvent("inbox_composer_contact_perm_granted", this)
            initializeContacts()
        }
    }

    /**
     * Asks for any openable content type; the pick comes back to onActivityResult under
     * REQUEST_FILE_SELECT and flows into addAttachment.
     */
    private fun showFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        try {
            startActivityForResult(
                    Intent.createChooser(
                            intent,
                            "Select a File to Attach"
                    ), EmailComposerActivity.REQUEST_FILE_SELECT
            )
        } catch (ex: ActivityNotFoundException) {
            ToastCompat.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Restores the controls, deletes the local attachment copies made in addAttachment, and closes
     * the screen one second later so the toast remains visible.
     */
    override fun onSendMailSuccess(message: Message) {
        Utils.trackEvent("inbox_composer_message_sent", this)

        sendButton?.isEnabled = true
        buttonsLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        val attachmentViewAttachments = attachmentView?.attachments

        if (attachmentViewAttachments != null && !attachmentViewAttachments.isEmpty()) {
            for (i in attachmentViewAttachments.indices) {
                val attachment = attachmentViewAttachments[i]
                attachment.file.delete()
            }
        }
        ToastCompat.makeText(applicationContext, "Message Sent", Toast.LENGTH_SHORT)
                .show()
        toContactTextView?.postDelayed({ finish() }, 1000)
    }

    override fun onSendMailError(error: Throwable) {
        // An auth error launches the consent screen under code 1001, whose result is routed to the
        // delegate. The progress state is kept, and onAccountAuthorized, when invoked, calls
        // sendMessage again.
        if (error is UserRecoverableAuthIOException) {
            Utils.trackEvent("email_composer_oauth_prompt", this)
            this.startActivityForResult(error.intent, 1001)
        } else {
            // The full stack trace is sent as an analytics parameter, and the controls are then
            // restored so the user can try again.
            val params = hashMapOf(Pair("error_message", Log.getStackTraceString(error)))
            Utils.trackEvent("inbox_composer_message_error", this, null, params, false)
            ToastCompat.makeText(applicationContext, "Couldn't send your message", Toast.LENGTH_SHORT)
                    .show()
            if (LOGD) {
                Timber.d(error.message)
            }
            sendButton?.isEnabled = true
            buttonsLayout?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        }
    }

    override fun onFetchReferencedMailSuccess(referencedMail: Mail) {
        setReferencedMail(referencedMail)
    }

    override fun onFetchReferencedMailError(error: Throwable) {

    }

    /**
     * Updates the delegate and the label just as updateFromAccount does; the choice is not written
     * back to preferences here.
     */
    override fun onAccountPicked(accountName: String) {
        mAccountDelegate?.accountName = accountName;
        fromTextView?.text = accountName
    }

    override fun onAccountAuthorized() {
        sendMessage();
    }

    override fun onAccountPermissionGranted() {

    }

    override fun onPlayServicesAvailable() {

    }

    override fun hasAccountPermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS);
    }

    override fun doRequestAccountPermission() {
        ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.GET_ACCOUNTS), 1003);
    }

    override fun doShowAccountChooser() {
        // Uses request code 1000, which onActivityResult forwards to the delegate. If the delegate
        // or its credentials are null, a null intent is passed.
        startActivityForResult(mAccountDelegate?.getCredentials()?.newChooseAccountIntent(), 1000);
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * The request codes 202 and 203 here, and the literals 1000, 1001 and 1003 used above, must
     * stay distinct, because onActivityResult and onRequestPermissionsResult route only by code.
     */
    companion object {
        private const val TAG = "EmailComposer"
        val EXTRA_MAIL_ID = "extra_mail_reply"
        private val LOGD = false
        private var REQUEST_FILE_SELECT = 203
        private var REQ_PERM_CONTACTS = 202

        /**
         * Builds the launch intent from the application instance; the mail id is attached only
         * when the mail is non-null with a non-empty id, otherwise the composer opens blank.
         */
        fun getReplyIntent(mail: Mail?): Intent {
            val launcherApp = LauncherApp.application
            val intent = Intent(launcherApp, EmailComposerActivity::class.java)

            if (mail != null && !TextUtils.isEmpty(mail.id)) {
                intent.putExtra(EXTRA_MAIL_ID, mail.id)
            }

            return intent
        }
    }
}
