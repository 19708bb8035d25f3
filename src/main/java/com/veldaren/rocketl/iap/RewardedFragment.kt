/*
 * A dialog with two buttons. One opens CurrencyActivity and passes on the placement given at
 * creation as the event source; the other only closes. Both dismiss the dialog.
 */
package com.veldaren.rocketl.iap

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.zaldario.sms.R
import com.veldaren.rocketl.emojistore.ui.CurrencyActivity

/**
 * Shown after the subscription offer is declined: points to the coin packs instead.
 */
class RewardedFragment : DialogFragment() {

    companion object {
        /**
         * The placement goes into the arguments so that it survives the fragment being recreated.
         */
        fun create(placement: String): RewardedFragment {
            return RewardedFragment().apply {
                arguments = Bundle().apply {
                    putString("placement", placement)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_rewarded, container, false)
        view.findViewById<Button>(R.id.get_coins_btn).setOnClickListener {
            startActivity(Intent(requireContext(), CurrencyActivity::class.java)
                .putExtra("event_source", arguments?.getString("placement")))
            // Allowing state loss avoids an exception when the click lands after the state was
            // saved.
            dismissAllowingStateLoss()
        }
        view.findViewById<Button>(R.id.close_btn).setOnClickListener {
            dismissAllowingStateLoss()
        }
        return view
    }
}
