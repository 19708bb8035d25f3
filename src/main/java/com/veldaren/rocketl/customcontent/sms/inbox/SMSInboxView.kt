/*
 * Builds the inbox list, search box, permission prompt, empty text and delete bar, and reloads
 * through loadThreads when the search text changes, the page is shown, a chat returns, invalidate
 * runs or a deletion finishes. Each load creates a fresh SMSInboxDataImpl with the trimmed query,
 * wraps it in a PagedList on the io scheduler and submits it to SmsInboxAdapter on the main
 * thread, cancelling any load still running. The adapter reports selection changes, spam taps and
 * thread clicks back through SMSThreadListener. Spam marks are stored as a set of thread ids in
 * the default shared preferences.
 */
package com.veldaren.rocketl.customcontent.sms.inbox

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.veldaren.rocketl.base.RxRightSwipeContentView
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.model.SMSThread
import com.veldaren.rocketl.util.Utils
import com.zaldario.sms.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * The SMS inbox page left of the home screens: the threads of the phone's messages, newest first,
 * with search, delete mode and spam marks. invalidate() reloads the threads.
 */
class SMSInboxView(context: Context) : RxRightSwipeContentView(context, null, 0), SmsInboxAdapter.SMSThreadListener {

    /**
     * Set once in init; loadThreads returns early while it is still null.
     */
    private var adapter: SmsInboxAdapter? = null
    private lateinit var listView: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var permissionView: View
    private lateinit var searchInput: EditText
    private lateinit var deleteBar: View
    private lateinit var deleteCount: TextView
    /**
     * The latest load, disposed before each new one so an older query can't submit its list over
     * newer results.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Set by toggleSMSWidgetDefault and cleared by the next onContentShown, so only one showing is
     * credited to the widget.
     */
    private var openedFromWidget = false

    /**
     * Lets PagedList run its page fetches on the io scheduler.
     */
    private val fetchExecutor = Executor { Schedulers.io().scheduleDirect(it) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_sms_inbox, this, true)
        listView = findViewById(R.id.sms_inbox_list)
        emptyView = findViewById(R.id.sms_inbox_empty)
        permissionView = findViewById(R.id.sms_inbox_permission)
        searchInput = findViewById(R.id.sms_inbox_search)
        deleteBar = findViewById(R.id.sms_inbox_delete_bar)
        deleteCount = findViewById(R.id.sms_inbox_delete_count)
        listView.layoutManager = LinearLayoutManager(context)
        val inboxAdapter = SmsInboxAdapter(context, this)
        listView.adapter = inboxAdapter
        adapter = inboxAdapter

        findViewById<Button>(R.id.sms_inbox_permission_button).setOnClickListener { requestSmsPermission() }
        findViewById<Button>(R.id.sms_inbox_delete_button).setOnClickListener { deleteSelectedThreads() }
        findViewById<Button>(R.id.sms_inbox_delete_cancel).setOnClickListener { leaveDeleteMode() }
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit reloads, so each keystroke rebuilds the data source for the new query.
            override fun afterTextChanged(s: Editable?) {
                loadThreads()
            }
        })
        // First load, run while the view is constructed.
        loadThreads()
    }

    override fun getCustomScreenId(): Long = -306L

    override fun getType(): String = "sms"

    override fun invalidate() {
        super.invalidate()
        loadThreads()
    }

    /**
     * Notes whether the inbox was opened from the SMS widget; the next showing is tracked with that
     * source.
     */
    fun toggleSMSWidgetDefault(fromWidget: Boolean, application: Application) {
        openedFromWidget = fromWidget
        val source = if (fromWidget) "sms_widget" else "inbox"
        val params = Bundle()
        params.putString("source", source)
        FirebaseAnalytics.getInstance(application).logEvent("sms_inbox_opened", params)
        Utils.trackEvent("sms_inbox_opened", source)
    }

    /**
     * The source is tracked before the flag is cleared, then the threads are reloaded on every
     * showing.
     */
    override fun onContentShown(force: Boolean): Boolean {
        Utils.trackEvent("sms_inbox_shown", if (openedFromWidget) "sms_widget" else "swipe")
        openedFromWidget = false
        loadThreads()
        return super.onContentShown(force)
    }

    /**
     * Back first leaves delete mode, then clears the search, whose text watcher reloads; only with
     * neither active does it return false so the caller handles back.
     */
    override fun onBackPressed(): Boolean {
        if (adapter?.isDeleteMode == true) {
            leaveDeleteMode()
            return true
        }
        if (searchInput.text.isNotEmpty()) {
            searchInput.setText("")
            return true
        }
        return false
    }

    /**
     * Any result for CHAT_REQUEST_CODE, whatever its resultCode, reloads the threads and is
     * consumed; other codes return false.
     */
    override fun onActivityResult_2(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == CHAT_REQUEST_CODE) {
            loadThreads()
            return true
        }
        return false
    }

    private fun hasSmsPermissions(): Boolean = EasyPermissions.hasPermissions(context, *SMSChatActivity.SMS_CHAT_PERMS)

    private fun loadThreads() {
        val inboxAdapter = adapter ?: return
        // Cancels the previous load before starting this one.
        loadDisposable?.dispose()
        // Trimmed, so "  ann " searches "ann" and a box of spaces counts as no search.
        val query = searchInput.text.toString().trim()
        val inboxData = SMSInboxDataImpl(context)
        inboxData.setSearchQuery(query)
        val mainExecutor = ContextCompat.getMainExecutor(context)
        // PagedList.build runs the source's initial load on the calling thread, hence the io
        // scheduler; later pages fetch on fetchExecutor and notify on the main executor.
        val disposable = Observable.fromCallable {
            PagedList.Builder(inboxData, PagedList.Config.Builder().setPageSize(PAGE_SIZE).setEnablePlaceholders(false).build())
                .setFetchExecutor(fetchExecutor)
                .setNotifyExecutor(mainExecutor)
                .build()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ threads ->
                inboxAdapter.searchQuery = query.lowercase()
                // Query, search flag and list are set together on the main thread, so they always
                // describe the rows being shown.
                inboxAdapter.isSearchModeActive = query.isNotEmpty()
                inboxAdapter.submitList(threads)
                // With placeholders off, size counts only loaded items, so 0 means the first load
                // found no threads.
                showState(threads.size)
            }, { Timber.e(it) })
        loadDisposable = disposable
        // Kept for cancelling on the next load and also registered with the base view's
        // disposables.
        addDisposable(disposable)
    }

    private fun showState(threadCount: Int) {
        val permitted = hasSmsPermissions()
        permissionView.visibility = if (permitted) View.GONE else View.VISIBLE
        // The empty text needs permission and zero threads; it reads as an empty inbox with a
        // blank box, otherwise as no results.
        emptyView.visibility = if (permitted && threadCount == 0) View.VISIBLE else View.GONE
        emptyView.setText(if (searchInput.text.isEmpty()) R.string.sms_inbox_empty else R.string.sms_inbox_no_results)
    }

    private fun requestSmsPermission() {
        // Requests can only be made from an Activity context; otherwise the tap does nothing.
        val activity = context as? Activity ?: return
        EasyPermissions.requestPermissions(activity, context.getString(R.string.sms_inbox_permission_rationale),
            SMS_PERMISSION_REQUEST_CODE, *SMSChatActivity.SMS_CHAT_PERMS)
    }

    override fun onThreadChange(smsThreadsToDelete: ArrayList<String>) {
        if (smsThreadsToDelete.isEmpty()) {
            deleteBar.visibility = View.GONE
        } else {
            deleteBar.visibility = View.VISIBLE
            // The plural takes the count twice, once to choose the form and once as its argument,
            // e.g. 3 threads give the form for 3.
            deleteCount.text = resources.getQuantityString(R.plurals.sms_inbox_selected, smsThreadsToDelete.size, smsThreadsToDelete.size)
        }
    }

    override fun onThreadSpamBlock(item: SMSThread) {
        // A thread without an id can't be marked, so no dialog opens.
        val threadId = item.id ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A new HashSet is edited instead of the set from getStringSet, which must not be changed
        // in place.
        val spammed = HashSet(prefs.getStringSet(SPAM_PREF, emptySet()) ?: emptySet())
        AlertDialog.Builder(context)
            .setTitle(R.string.sms_inbox_spam_title)
            .setMessage(item.address ?: item.chatRecipients?.joinToString(", "))
            .setPositiveButton(R.string.sms_inbox_spam_report) { _, _ ->
                spammed.add(threadId)
                // The whole set is written again, then all rows are rebound after the stored set
                // changes.
                prefs.edit().putStringSet(SPAM_PREF, spammed).apply()
                Utils.trackEvent("sms_inbox_spam_reported")
                adapter?.notifyDataSetChanged()
            }
            .setNeutralButton(R.string.sms_inbox_spam_not_spam) { _, _ ->
                spammed.remove(threadId)
                // Removing an id that isn't in the set leaves it unchanged but still writes it
                // back.
                prefs.edit().putStringSet(SPAM_PREF, spammed).apply()
                adapter?.notifyDataSetChanged()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onThreadClicked() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Hides the keyboard opened by the search box before a chat opens.
        imm?.hideSoftInputFromWindow(searchInput.windowToken, 0)
    }

    /**
     * Shared by the cancel button, back and deletion: resets the adapter's selection, redraws
     * every row and hides the bar.
     */
    private fun leaveDeleteMode() {
        adapter?.resetThreadToDelete()
        adapter?.notifyDataSetChanged()
        deleteBar.visibility = View.GONE
    }

    /**
     * Deleting works only while this app is the default SMS app; otherwise the provider keeps the
     * threads and the reload shows them again.
     */
    private fun deleteSelectedThreads() {
        // Copied before leaveDeleteMode resets the selection; with no adapter nothing is deleted.
        val threadIds = ArrayList(adapter?.smsThreadsToDelete ?: return)
        leaveDeleteMode()
        val resolver = context.contentResolver
        val disposable = Observable.fromCallable {
            for (threadId in threadIds) {
                try {
                    // Each thread is deleted through its mms-sms conversation Uri; one failure is
                    // logged and the rest continue.
                    resolver.delete(Uri.parse("content://mms-sms/conversations/$threadId"), null, null)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            // The count is the number of threads attempted, not the number the provider removed.
            threadIds.size
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ count ->
                Utils.trackEvent("sms_inbox_threads_deleted", count.toString())
                // Reloads after the deletes, so threads the provider kept reappear.
                loadThreads()
            }, { Timber.e(it) })
        addDisposable(disposable)
    }

    companion object {
        /**
         * Rows fetched per page by the PagedList.
         */
        private const val PAGE_SIZE = 25
        /**
         * Matched in onActivityResult_2 to recognise a return from a chat.
         */
        private const val CHAT_REQUEST_CODE = 241
        private const val SMS_PERMISSION_REQUEST_CODE = 202
        /**
         * Preference key of the set of thread ids marked as spam.
         */
        private const val SPAM_PREF = "sms_inbox_spamed"
    }
}
