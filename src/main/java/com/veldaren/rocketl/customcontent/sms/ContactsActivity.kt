/*
 * Shows a permission panel until contacts access is granted. After that, it builds the list on the
 * io scheduler and lays it out in a four-column grid. Favourites from recent inbox threads come
 * first, one per cell. Provider contacts follow at full width under letter headers. Once
 * EasyPermissions reports a grant, the list is reloaded.
 */
package com.veldaren.rocketl.customcontent.sms

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldaren.rocketl.base.RxActivity
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxDataImpl
import com.veldaren.rocketl.customcontent.sms.model.SMSContact
import com.veldaren.rocketl.util.Utils
import com.zaldario.sms.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * The contacts screen: the people recently messaged as favourites on top, then every phone contact
 * under its initial. A tap opens the conversation with the contact.
 */
class ContactsActivity : RxActivity(), EasyPermissions.PermissionCallbacks {

    private lateinit var listView: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var permissionView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
        findViewById<View>(R.id.contacts_back).setOnClickListener { finish() }
        listView = findViewById(R.id.contacts_list)
        emptyView = findViewById(R.id.contacts_empty)
        permissionView = findViewById(R.id.contacts_permission)
        // The request code lets onPermissionsGranted recognise this request.
        findViewById<Button>(R.id.contacts_permission_button).setOnClickListener {
            EasyPermissions.requestPermissions(this, getString(R.string.contacts_permission_rationale),
                CONTACTS_PERMISSION_REQUEST_CODE, Manifest.permission.READ_CONTACTS)
        }
        Utils.trackEvent("sms_contacts_opened")
        loadContacts()
    }

    private fun loadContacts() {
        // Without access the list is left as it was and the empty text hidden, so only the
        // permission panel shows.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            permissionView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            return
        }
        permissionView.visibility = View.GONE
        addDisposable(Observable.fromCallable { buildItems() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> showItems(items) }, { Timber.e(it) }))
    }

    /**
     * Headers (Strings) and contacts in list order; favourites carry their rank.
     */
    private fun buildItems(): List<Any> {
        val contactData = ContactDataImpl(this)
        val items = ArrayList<Any>()
        // Favourites also need the SMS chat permissions, since they come from inbox threads;
        // without them the list starts at the first letter header.
        if (EasyPermissions.hasPermissions(this, *SMSChatActivity.SMS_CHAT_PERMS)) {
            val favorites = ArrayList<SMSContact>()
            for (thread in SMSInboxDataImpl(this).getContactThreads(0, FAVORITE_COUNT)) {
                // Threads with no address, or whose address matches no contact, are skipped, so
                // fewer than eight favourites can appear.
                val contact = thread.address?.let { contactData.getContact(it) } ?: continue
                // Ranks run 0, 1, 2 in thread order; any rank other than Long.MAX_VALUE gets a
                // single grid cell later.
                contact.userRanking = favorites.size.toLong()
                favorites.add(contact)
            }
            if (favorites.isNotEmpty()) {
                items.add(getString(R.string.contacts_favorites))
                items.addAll(favorites)
            }
        }
        // A header is written only when a contact's section differs from the last one, so grouping
        // follows the provider's order.
        var header: String? = null
        for (contact in contactData.getContentProviderContacts()) {
            val initial = contact.name?.trim()?.firstOrNull()?.uppercaseChar()
            // " anna" gives "A"; "7-Eleven", a blank name or a null name gives "#".
            val section = if (initial != null && initial.isLetter()) initial.toString().uppercase(Locale.getDefault()) else "#"
            if (section != header) {
                items.add(section)
                header = section
            }
            items.add(contact)
        }
        return items
    }

    private fun showItems(items: List<Any>) {
        val adapter = ContactsGridAdapter(this, items)
        val layoutManager = GridLayoutManager(this, FAVORITE_COLUMNS)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = items[position]
                // Favourites take one of four columns, so eight fill two rows; headers and other
                // contacts span the full width.
                return if (item is SMSContact && item.userRanking != Long.MAX_VALUE) 1 else FAVORITE_COLUMNS
            }
        }
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        // The empty text shows only when there are neither favourites nor contacts.
        emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reads the result and calls onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == CONTACTS_PERMISSION_REQUEST_CODE) {
            loadContacts()
        }
    }

    /**
     * A denial changes nothing; the permission panel and its button stay up.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    companion object {
        private const val CONTACTS_PERMISSION_REQUEST_CODE = 203
        /**
         * Eight threads are two full rows of FAVORITE_COLUMNS cells.
         */
        private const val FAVORITE_COUNT = 8
        private const val FAVORITE_COLUMNS = 4
    }
}
