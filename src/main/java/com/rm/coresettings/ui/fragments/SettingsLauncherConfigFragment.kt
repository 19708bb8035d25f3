/*
 * Shows a full-screen dialog that lists version code, version name, publisher id, user class and
 * UUID from a SettingsLauncherConfiguration. Each value has a button that copies its text to the
 * clipboard and shows a toast. The data must arrive through setConfiguration before the view is
 * created, or else it comes from the saved state bundle. The view binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.rm.coresettings.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.rm.core_settings.databinding.FragmentSettingsLauncherConfigBinding

class SettingsLauncherConfigFragment : DialogFragment() {
    companion object {
        /**
         * Returns a bare instance, so the caller must pass data through setConfiguration before
         * the dialog's view is created.
         */
        fun create(): SettingsLauncherConfigFragment {
            val fragment = SettingsLauncherConfigFragment()

            return fragment
        }
    }

    private var _binding: FragmentSettingsLauncherConfigBinding? = null
    /**
     * The non-null accessor throws if it is used outside the window between onCreateView and
     * onDestroyView.
     */
    private val binding get() = _binding!!

    private var configuration: SettingsLauncherConfiguration? = null

    override fun onStart() {
        super.onStart()

        // The window exists by onStart, so it can be stretched to fill the screen here, and its
        // default background is made transparent so only the inflated layout shows.
        dialog?.let {
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSettingsLauncherConfigBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A configuration passed in through setConfiguration wins; the saved bundle under an empty
        // key is consulted only when none was set.
        if (configuration == null) {
            configuration = savedInstanceState?.getSerializable("") as SettingsLauncherConfiguration
        }

        applyConfiguration()

        // The state-loss variant lets the dialog close even after the host has saved its instance
        // state.
        binding.securitySettingsToolbar.setNavigationOnClickListener { dismissAllowingStateLoss() }

        // The clipboard is looked up once and shared by all five handlers below, each of which
        // copies the current text of one view under its own label.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        binding.appCodeClipboard.setOnClickListener {
            val clip = ClipData.newPlainText("Version Code", binding.appCodeTv.text)
            clipboard?.setPrimaryClip(clip)

            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
        binding.appNameClipboard.setOnClickListener {
            val clip = ClipData.newPlainText("Version Name", binding.appNameTv.text)
            clipboard?.setPrimaryClip(clip)

            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
        binding.pubidClipboard.setOnClickListener {
            val clip = ClipData.newPlainText("Publisher Id", binding.publisherIdTv.text)
            clipboard?.setPrimaryClip(clip)

            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
        binding.userclassClipboard.setOnClickListener {
            val clip = ClipData.newPlainText("User class", binding.userclassTv.text)
            clipboard?.setPrimaryClip(clip)

            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
        binding.uuidClipboard.setOnClickListener {
            val clip = ClipData.newPlainText("UUID", binding.uuidTv.text)
            clipboard?.setPrimaryClip(clip)

            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding the destroyed view hierarchy while
        // the fragment object itself lives on.
        _binding = null
    }

    /**
     * This takes effect only if it is called before onViewCreated, because the views are filled
     * just once, at that point.
     */
    fun setConfiguration(configuration: SettingsLauncherConfiguration) {
        this.configuration = configuration
    }

    /**
     * Every field is read through a safe call, so this also runs when no configuration was found.
     */
    private fun applyConfiguration() {
        binding.appCodeTv.setText(configuration?.versionCode)
        binding.appNameTv.setText(configuration?.versionName)
        binding.publisherIdTv.setText(configuration?.pubId)
        binding.userclassTv.setText(configuration?.userclass)
        binding.uuidTv.setText(configuration?.uuid)
    }

}
