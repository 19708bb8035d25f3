/*
 * Shows a non-cancelable dialog that lists AccessCategory items in a two-column grid, or an
 * empty-state text when the list is empty. Callers create it with newInstance, which puts the list
 * into the arguments Bundle, and onViewCreated reads the list back from there. The fragment
 * registers itself both as the adapter's item listener and as the close button's listener, and its
 * onClick dismisses the dialog whichever view was clicked. onStart sizes the window to 90% of
 * screen width, with a white background and light dimming.
 */
package com.veldaren.rocketl.customcontent.access

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.access.domain.AccessCategory
import com.veldaren.rocketl.settings.SettingsDialogFragment
import com.veldaren.rocketl.views.adfeed.adapters.CategoryFolderAdapter

import java.util.ArrayList

class AccessNotificationCategoryDialog : DialogFragment(), View.OnClickListener{
    private var dialogClickListener: SettingsDialogFragment.DialogButtonClickListener? = null
    private lateinit var adapter : CategoryFolderAdapter

    /**
     * The window attributes are adjusted here because the dialog's window exists by onStart.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.attributes?.apply {
                dimAmount = 0.3f
            }?.also { it.width = ViewGroup.LayoutParams.MATCH_PARENT }
                ?.also { it.height = ViewGroup.LayoutParams.WRAP_CONTENT }
                .also { window.attributes = it }

            activity?.apply {
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                // Example: on a display 1080 px wide, this gives (1080 * 0.9).toInt() = 972 px.
                // setLayout then replaces the MATCH_PARENT width set above.
                val dialogWindowWidth = (metrics.widthPixels * 0.9).toInt()
                window.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.WHITE))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only the registered click listeners reach dismiss().
        dialog?.setCancelable(false)
        // The no-title feature has to be requested before the dialog gets its content, so this
        // happens in onCreateView, before the view is attached.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val cardView = inflater.inflate(R.layout.dialog_access_category_folder, container, false)
        return cardView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the dialog was built without newInstance, arguments is null and the !! throws. The
        // cast is unchecked, so the list elements are assumed to be AccessCategory.
        val list = arguments!!.getSerializable("EXTRA_APP_LIST") as ArrayList<AccessCategory>
        if (list.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.rv_access_category_folder).visibility
            requireView().findViewById<TextView>(com.veldaren.rocketl.R.id.tv_empty).visibility = View.GONE

            requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.rv_access_category_folder).apply {
                layoutManager = GridLayoutManager(requireContext(), 2)
            }
            // The adapter is built and given its listener before being set on the RecyclerView, so
            // the listener is in place when items bind.
            adapter = CategoryFolderAdapter(requireContext(), list)
            adapter.setOnItemClickListener(this)
            requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.rv_access_category_folder).adapter = adapter
        } else {
            // With an empty list, the grid is hidden and tv_empty is shown instead.
            requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.rv_access_category_folder).visibility = View.GONE
            requireView().findViewById<TextView>(com.veldaren.rocketl.R.id.tv_empty).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(com.veldaren.rocketl.R.id.tv_title).text = "Shortcuts"
        requireView().findViewById<Button>(com.veldaren.rocketl.R.id.btn_close).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // The clicked view is ignored, so every click source closes the dialog the same way.
        dismiss()
    }

    override fun onDestroy() {
        // Clears the listener reference so the fragment does not hold it after destruction.
        dialogClickListener = null
        super.onDestroy()
    }

    companion object {
        /**
         * Storing the data in arguments instead of constructor parameters lets the framework
         * restore it when it re-creates the fragment through the no-arg constructor.
         */
        fun newInstance(name : String, list: ArrayList<AccessCategory>): AccessNotificationCategoryDialog {
            val accessNotificationCategoryDialog = AccessNotificationCategoryDialog()
            val codes = Bundle()
            codes.putString("EXTRA_CATEGORY_NAME", name)
            codes.putSerializable("EXTRA_APP_LIST", list)
            accessNotificationCategoryDialog.arguments = codes
            return accessNotificationCategoryDialog
        }
    }
}
