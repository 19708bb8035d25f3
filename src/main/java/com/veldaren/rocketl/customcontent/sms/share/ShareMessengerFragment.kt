/*
 * A dialog that previews the shared image and lists the first THREAD_COUNT threads from
 * SMSInboxDataImpl, loaded on the io scheduler. Tapping a thread or "Other apps" builds an
 * ACTION_SEND image intent and then dismisses the dialog. addressesOf turns a thread into
 * recipient addresses, and share chooses between the default SMS app and a chooser. The thread
 * load is disposed in onDestroyView.
 */
package com.veldaren.rocketl.customcontent.sms.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Telephony
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.model.ChatRecipient
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.util.Utils
import com.zaldario.sms.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Sends an image shared to the app (argument "shareUri") to one of the inbox threads, through the
 * default SMS app; "Other apps" leaves the choice of app and recipient to the user.
 */
class ShareMessengerFragment : DialogFragment() {

    private var disposable: Disposable? = null

    /**
     * Parsed from the arguments on each read; when absent, share returns before dismissing, so
     * taps leave the dialog open.
     */
    private val shareUri: Uri?
        get() = arguments?.getString("shareUri")?.let { Uri.parse(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_share_messenger, container, false)
        val preview = view.findViewById<ImageView>(R.id.share_preview)
        // The preview loads only when a Uri was given.
        shareUri?.let { Glide.with(this).load(it).centerCrop().into(preview) }
        val threadsView = view.findViewById<RecyclerView>(R.id.share_threads)
        val emptyView = view.findViewById<TextView>(R.id.share_empty)
        threadsView.layoutManager = LinearLayoutManager(requireContext())
        // An empty address list makes share open the chooser with no recipient.
        view.findViewById<View>(R.id.share_other_apps).setOnClickListener { share(emptyList()) }
        val inboxData = SMSInboxDataImpl(requireContext())
        // Threads are read on the io scheduler and the adapter is set on the main thread once they
        // arrive.
        disposable = Observable.fromCallable { inboxData.getThreads(0, THREAD_COUNT) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ threads ->
                threadsView.adapter = ThreadAdapter(threads)
                // The empty text shows only when the load returned no threads.
                emptyView.visibility = if (threads.isEmpty()) View.VISIBLE else View.GONE
            }, { Timber.e(it) })
        return view
    }

    override fun onDestroyView() {
        // Disposing stops a late result from touching this destroyed view's layout.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun addressesOf(thread: SMSThread): List<String> {
        // mapNotNull drops contacts whose address is null.
        val addresses = thread.chatRecipients?.mapNotNull {
            when (it) {
                is ChatRecipient.SmsRecipient -> it.address
                is ChatRecipient.RecipientContact -> it.contact.contactAddress
            }
        }
        // Falls back to thread.address when recipients are null, empty or lack addresses; e.g. no
        // recipients and address "5550100" gives ["5550100"], and neither gives an empty list,
        // which share treats as "Other apps".
        return if (addresses.isNullOrEmpty()) listOfNotNull(thread.address) else addresses
    }

    /**
     * With no addresses the user picks app and recipient. Otherwise the default SMS app gets the
     * image with the recipients in its "address" extra, unless this app is the default, which can't
     * send pictures: then the user picks the app.
     */
    private fun share(addresses: List<String>) {
        val uri = shareUri ?: return
        val context = requireContext()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the shared content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        var smsPackage: String? = null
        if (addresses.isNotEmpty()) {
            // Recipients are joined with ";", e.g. ["5550100", "5550101"] becomes
            // "5550100;5550101".
            intent.putExtra("address", addresses.joinToString(";"))
            // A null default package, or this app's own, leaves smsPackage null so the chooser is
            // used.
            smsPackage = Telephony.Sms.getDefaultSmsPackage(context)?.takeIf { it != context.packageName }
        }
        try {
            if (smsPackage != null) {
                // Sends straight to the default SMS app without asking.
                intent.setPackage(smsPackage)
                startActivity(intent)
            } else {
                startActivity(Intent.createChooser(intent, getString(R.string.share_messenger_title)))
            }
            // Tracked only when startActivity didn't throw; a thread without addresses is also
            // tracked as "other_apps".
            Utils.trackEvent("sms_share_image_sent", if (addresses.isEmpty()) "other_apps" else "thread")
        } catch (e: Exception) {
            // A failed start, e.g. no app to handle the intent, is logged and the dialog still
            // closes.
            Timber.e(e)
        }
        // Allows dismissal even after the fragment's state is saved.
        dismissAllowingStateLoss()
    }

    private inner class ThreadAdapter(private val threads: List<SMSThread>) : RecyclerView.Adapter<ThreadAdapter.ThreadHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreadHolder {
            return ThreadHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share_thread, parent, false))
        }

        override fun getItemCount(): Int = threads.size

        override fun onBindViewHolder(holder: ThreadHolder, position: Int) {
            val thread = threads[position]
            // The title falls back from contactName to recipients joined by their toString, then
            // to the address.
            holder.name.text = thread.contactName ?: thread.chatRecipients?.joinToString(", ") ?: thread.address
            holder.snippet.text = thread.msg
            // Each row shares to the addresses of its own thread.
            holder.itemView.setOnClickListener { share(addressesOf(thread)) }
        }

        inner class ThreadHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.share_thread_name)
            val snippet: TextView = view.findViewById(R.id.share_thread_snippet)
        }
    }

    companion object {
        /**
         * Maximum number of threads loaded into the list.
         */
        private const val THREAD_COUNT = 50
    }
}
