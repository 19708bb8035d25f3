/*
 * A plain Fragment, not a DialogFragment, placed inside another screen. The shown event is logged
 * each time its view is created, each button logs its own event, and both buttons end by removing
 * the fragment from its parent manager.
 */
package com.veldaren.rocketl.keyboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.zaldario.sms.R
import com.veldaren.rocketl.keyboard.smskeyboard.SmsKeyboardActivity
import com.veldaren.rocketl.util.Utils

/**
 * An in-page card offering the keyboard; "Get it" starts the keyboard setup flow. Either button
 * removes the card.
 */
class KeyboardDownloadDialog : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_keyboard_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.trackEvent("keyboard_downloadprompt_shown")
        view.findViewById<Button>(R.id.keyboard_download_btn)!!.setOnClickListener {
            Utils.trackEvent("keyboard_downloadprompt_clicked")
            startActivity(Intent(requireContext(), SmsKeyboardActivity::class.java))
            close()
        }
        view.findViewById<Button>(R.id.keyboard_download_dismiss_btn)!!.setOnClickListener {
            Utils.trackEvent("keyboard_downloadprompt_dismissed")
            close()
        }
    }

    private fun close() {
        // A plain Fragment has no dismiss, so it is removed through a transaction; allowing state
        // loss keeps a late click from throwing.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
