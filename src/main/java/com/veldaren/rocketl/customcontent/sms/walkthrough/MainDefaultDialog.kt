/*
 * Shows a full-screen dialog with no title and a transparent window, asking the user to make the
 * app the default, and dismisses itself whenever it pauses. The layout's text is formatted with
 * the app name and the impressions are logged. The OK button records the tap with the given source
 * string, sets several presenter flags, and then calls DefaultLauncher.makePrefered with the same
 * source.
 */
package com.veldaren.rocketl.customcontent.sms.walkthrough

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.zaldario.sms.R
import com.veldaren.rocketl.defaultlauncher.DefaultLauncher
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.Utils

import timber.log.Timber

class MainDefaultDialog(private val defaultSource: String) : DialogFragment() {

    private lateinit var okButton: Button

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            // Widens the window to fill the screen once the dialog starts. The transparent
            // background leaves the layout to draw its own backdrop.
            it.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            with(window!!) {
                // The no-title feature has to be requested before the dialog's content is set,
                // which is why it is done here in onCreateDialog.
                requestFeature(Window.FEATURE_NO_TITLE)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Any pause, such as leaving for a system chooser, dismisses the dialog, so it is gone
        // when the user comes back.
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.messenger_walkthrough_default, container, false)
        var defaultText = view.findViewById<TextView>(R.id.default_text)
        // The text from the layout is used as a format pattern, with the app name as its only
        // argument.
        defaultText.text = String.format(defaultText.text.toString(), getString(R.string.app_name))
        Utils.trackEvent("default_dialog_prompt_shown")
        Utils.trackEvent("default_dialog_prompt_shown_new_mh")
        Timber.i("default_dialog_prompt_shown")
        okButton = view.findViewById(R.id.default_ok)
        defaultText = view.findViewById(R.id.default_text)
        okButton.setOnClickListener {
            Utils.trackEvent("default_dialog_set_tapped_new_mh", defaultSource)
            // Exceptions from showDefault are printed and swallowed, so a failed call leaves the
            // dialog open.
            try {
                showDefault()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return view
    }

    private fun showDefault() {
        // All four presenter flags are set before makePrefered runs, so they stay set even if that
        // call throws.
        SettingsItemPresenter.getInstance(context).rightSwipeShown = true
        SettingsItemPresenter.getInstance(context).walkThroughShown = true
        SettingsItemPresenter.getInstance(context).defaultLauncherPromptShown = true
        SettingsItemPresenter.getInstance(context).setDefaultPromptTestEnabled()
        DefaultLauncher.makePrefered(requireActivity(),defaultSource)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(defaultSource: String) = MainDefaultDialog(defaultSource)
    }
}
