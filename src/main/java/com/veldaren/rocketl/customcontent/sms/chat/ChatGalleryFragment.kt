/*
 * Shows a three-column grid of device image file paths read from MediaStore, and passes selection,
 * deselection, back navigation and system-picker requests to the hosting activity. onAttach casts
 * the context to ChatGalleryFragmentListener. onCreateView then builds the views and the adapter,
 * and onViewCreated loads the images, so the adapter exists before getGallery fills it. Paths are
 * appended to the imagePaths list that the adapter was built with, and the adapter is notified
 * once afterwards. When an attachment is removed elsewhere, onAttachmentRemoved clears its
 * selection in the grid.
 */
package com.veldaren.rocketl.customcontent.sms.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.sms.model.MmsAttachment
import com.veldaren.rocketl.util.Utils

import java.io.File

import timber.log.Timber

class ChatGalleryFragment : Fragment(), OnAttachmentListener {

    /**
     * Shared with galleryAdapter by reference, so paths added in getGallery appear once the
     * adapter is notified.
     */
    private val imagePaths = mutableListOf<String>()
    lateinit var galleryAdapter: ChatGalleryAdapter
    /**
     * Set only in onAttach from the host context; every click handler below dereferences it with
     * !!, relying on that cast having run.
     */
    var callback: ChatGalleryFragmentListener? = null
        private set
    /**
     * Fixed at false, so the guard in onImageClicked forwards every click.
     */
    val isImageLoading: Boolean = false
    lateinit var galleryBackButton: ImageButton
    lateinit var systemGallery: ImageButton
    lateinit var galleryToolbarTitle: TextView
    lateinit var galleryRecyler: RecyclerView


    interface ChatGalleryFragmentListener {
        fun onGalleryBackPress()
        fun notifyGalleryItemClicked(localPath: String, addSource: String)
        fun notifyGalleryItemDeselected(fileName: String)
        fun pickImageFromGallery()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Timber.d("onCreateView")

        val view = inflater.inflate(R.layout.fragment_chat_gallery, container, false)

        val loadingSpinner = view.findViewById<ProgressBar>(R.id.progress_bar)
        galleryRecyler = view.findViewById(R.id.gallery_rv)
        galleryToolbarTitle = view.findViewById(R.id.gallery_toolbar_title)
        galleryBackButton = view.findViewById(R.id.toolbar_back)
        galleryBackButton.setOnClickListener {
            callback!!.onGalleryBackPress()
        }
        systemGallery = view.findViewById(R.id.toolbar_system_gallery)
        systemGallery.setOnClickListener {
            // Records the event with the system-gallery origin before asking the host to open the
            // picker.
            Utils.trackEvent("attachments_item_view_opened", ChatAttachmentsOrigin.SYSTEM_GALLERY.location)
            callback!!.pickImageFromGallery()
        }

        galleryAdapter = ChatGalleryAdapter(view.context, imagePaths)
        galleryAdapter.setHasStableIds(true)

        // The span of 3 matches the GridLayoutManager below, so the decoration spaces the same
        // columns the layout draws.
        val spanCount = 3
        val spacing = 15
        val includeEdge = false
        galleryRecyler.addItemDecoration(GridSpacingItemDecoration(
                spanCount,
                spacing,
                includeEdge
        ))

        galleryRecyler.layoutManager = GridLayoutManager(context, 3)
        galleryRecyler.adapter = galleryAdapter

        val galleryListener = object : ChatGalleryAdapter.GalleryClickListener {

            override fun onImageClicked(uri: String) {
                if (!isImageLoading) {
                    // Tags the selection with the in-app gallery origin, unlike the system-gallery
                    // button above.
                    callback!!.notifyGalleryItemClicked(uri, ChatAttachmentsOrigin.GALLERY.location)
                }
            }

            override fun onImageDeselected(fileName: String) {
                callback!!.notifyGalleryItemDeselected(fileName)
            }

        }
        galleryAdapter.setGalleryListener(galleryListener)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.d("onViewCreated")

        // Runs after onCreateView, so galleryAdapter is already initialised when getGallery
        // notifies it.
        getGallery(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        Timber.d("onAttach")

        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // naming the context.
            callback = context as ChatGalleryFragmentListener

        } catch (castException: ClassCastException) {
            /** The activity does not implement the listener. */
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()

        Timber.d("onDetach")
    }

    override fun onResume() {
        super.onResume()

        Timber.d("onResume")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult")
        // Stores the request code in the companion field, which getGallery later passes to
        // requestPermissions; it stays 0 until a result arrives.
        READ_REQUEST_CODE = requestCode
    }


    override fun onAttachmentSelected(fileName: String, mimeType: String?, file: File, addSource: String) {
        if (mimeType != null) {
            file.length()
        }
    }

    private fun getGallery(view: View) {
        Timber.d("getGallery")

        // Without the read permission, this asks for it only when no rationale is due; otherwise
        // nothing is requested, and either way the grid stays empty on this pass.
        val permissionCheck = ContextCompat.checkSelfPermission(view.context, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(requireActivity(),
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_REQUEST_CODE)
            }
        } else {
            try {

                val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID)
                // Appends a limit parameter of 500 to the external images URI, and the query
                // orders rows by descending _ID.
                val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "500").build()
                val cursor: Cursor? = activity?.contentResolver?.query(uri, projection, null, null, MediaStore.Images.Media._ID + " DESC")
                // A null cursor or a query with no rows counts as 0, which skips the loop and the
                // adapter notification.
                val totalCount = cursor?.count ?: 0

                if (totalCount > 0) {
                    while (cursor != null && cursor.moveToNext()) {
                        // Each row adds the file path from the DATA column, in the order the query
                        // returned.
                        imagePaths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))
                    }
                    // A single notification after all rows are added, rather than one per row.
                    galleryAdapter.notifyDataSetChanged()
                }
                cursor?.close()
            } catch (e: Exception) {
                // Any exception is only printed; paths added before it remain in the list.
                e.printStackTrace()
            }
        }
    }

    override fun onAttachmentRemoved(mmsAttachment: MmsAttachment) {
        // Deselects the grid item whose file name matches the removed attachment.
        galleryAdapter.deselectGalleryView(mmsAttachment.fileName)
    }

    fun setupGalleryToolbar(toolbarName: String) {
        // The title becomes "Send to " followed by the given name, e.g. "Send to Alex".
        galleryToolbarTitle.text = "Send to $toolbarName"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Readable anywhere but written only inside this class, in onActivityResult.
         */
        var READ_REQUEST_CODE: Int = 0
            private set
    }
}
