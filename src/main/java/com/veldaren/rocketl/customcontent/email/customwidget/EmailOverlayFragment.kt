/*
 * Shows a card that slides in from the right when an overlay broadcast arrives. Tapping its image
 * hides the card and opens the inbox in MainLauncher. The receiver is built in onCreateView only
 * when the email overlay experiment is enabled. It is registered with the application context and
 * with LocalBroadcastManager for the same action, and onDestroyView removes both registrations.
 * The card's visibility is the shared state: a broadcast acts only while the card is GONE, and a
 * tap acts only while it is VISIBLE.
 */
package com.veldaren.rocketl.customcontent.email.customwidget

import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.crashlytics.android.Crashlytics
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.util.Utils

import timber.log.Timber

class EmailOverlayFragment : Fragment() {


    /**
     * Non-null from the moment the receiver object is built until onDestroyView removes it; it
     * stays null when the experiment flag is off.
     */
    private var mBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Assigned in onViewCreated, so broadcasts that arrive between onCreateView and onViewCreated
     * find it null and do nothing.
     */
    private var overlayCardView: CardView? = null
    private var emailImageView: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("OnCreateView Creating broadcast receiver for overlay email fragment")
        // The receiver is registered before the view is inflated, which is why onReceive
        // null-checks overlayCardView.
        registerReceiver()
        return inflater.inflate(R.layout.email_overlay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.d("Email overlay created")
        overlayCardView = view.findViewById(com.veldaren.rocketl.R.id.email_overlay_cardView)
        emailImageView = view.findViewById(com.veldaren.rocketl.R.id.email_overlay_iv)
        imageViewClickListener()

    }

    override fun onDestroyView() {
        Timber.d("onDestroyView unregistering receiver")
        // The receiver is unregistered from both the application and LocalBroadcastManager to
        // match registerReceiver. It is then nulled so a later onDestroyView skips the unregister
        // calls.
        if(mBroadcastReceiver != null) {
            LauncherApp.application.unregisterReceiver(mBroadcastReceiver)
            LocalBroadcastManager.getInstance(LauncherAppState.getInstance().context).unregisterReceiver(mBroadcastReceiver!!)
            mBroadcastReceiver = null
        }

        super.onDestroyView()
    }

    /**
     * anim is an animation resource id, loaded with the application-wide context and played on the
     * card.
     */
    private fun animation(anim: Int) {
        val slide: Animation = AnimationUtils.loadAnimation(LauncherAppState.getInstance().context, anim)
        overlayCardView!!.startAnimation(slide)

    }

    private fun registerReceiver() {
        // When the experiment is off, no receiver exists, so the card is never shown by a
        // broadcast.
        if (LauncherAppState.getInstance().experimentManager.isEmailOverlayEnabled) {
            try {
                val intentFilter = IntentFilter()
                intentFilter.addAction("com.zaldario.sms.ACTION_OVERLAY_BROADCAST")

                mBroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        val action = intent?.action

                        when (action) {
                            "com.zaldario.sms.ACTION_OVERLAY_BROADCAST" -> if(overlayCardView != null) {
                                // Only a hidden card is revealed, so repeated broadcasts while it
                                // is visible do not restart the slide-in or record the event
                                // again.
                                if (overlayCardView!!.visibility == View.GONE) {
                                    overlayCardView!!.visibility = View.VISIBLE
                                    animation(R.anim.fragment_enter_from_right)
                                    Timber.d("Overlay visible")
                                    Utils.trackEvent("overlay_shown_email", LauncherAppState.getInstance().context)
                                }
                            }
                        }

                    }
                }

                // The same receiver object serves both channels, so a global broadcast and a local
                // one with this action run the same onReceive.
                LauncherApp.application.registerReceiver(mBroadcastReceiver!!, intentFilter)
                LocalBroadcastManager.getInstance(LauncherAppState.getInstance().context).registerReceiver(mBroadcastReceiver!!, IntentFilter("com.zaldario.sms.ACTION_OVERLAY_BROADCAST"))
            } catch (e: Exception) {
                Crashlytics.logException(e)
                e.printStackTrace()
            }
        }
    }

    private fun imageViewClickListener() {
        emailImageView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (overlayCardView != null) {
                    // A tap does nothing unless the card is currently visible.
                    if (overlayCardView!!.visibility == View.VISIBLE) {
                        Utils.trackEvent("overlay_clicked_email", LauncherApp.application)
                        animation(R.anim.fragment_exit_to_right)
                        // Setting GONE returns the card to the state that lets the next overlay
                        // broadcast show it again.
                        overlayCardView!!.visibility = View.GONE
                        val intent = Intent(LauncherApp.application, MainLauncher::class.java)
                        intent.action = "com.zaldario.sms.action.VIEW_INBOX"
                        intent.putExtra("event", "inbox_notification_tapped")
                        // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the back
                        // stack once the user leaves it. If the fragment has no activity, no
                        // intent is started.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        activity?.startActivity(intent)
                    }
                }
            }
        })
    }
}
