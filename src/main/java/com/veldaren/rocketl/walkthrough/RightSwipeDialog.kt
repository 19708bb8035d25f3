/*
 * Full-screen, transparent-backed dialog with a follow button, a dismiss button and a fling
 * detector over its whole view. The host is taken from the attaching context in onAttach and
 * dropped in onDetach. The follow button and a rightward fling both route through follow, which
 * hands off to the host when there is one. Without a host, follow just closes the dialog.
 */
package com.veldaren.rocketl.walkthrough

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.zaldario.sms.R
import kotlin.math.abs

/**
 * Tells the user that the messages page is one swipe right of the home screen. Following the
 * prompt (its button or a swipe right across it) is left to the host's OnSwipeRightListener.
 */
class RightSwipeDialog : DialogFragment() {
    private var listener: OnSwipeRightListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement the listener, so follow then only dismisses.
        listener = context as? OnSwipeRightListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested before the fragment gives the dialog its content, as Window.requestFeature
        // requires.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to fill the screen, and the transparent background lets the
        // layout's own background show.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_right_swipe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.right_swipe_follow_btn)!!.setOnClickListener { follow() }
        // The allowing-state-loss variant does not throw if the host's state is already saved.
        view.findViewById<Button>(R.id.right_swipe_dismiss_btn)!!.setOnClickListener { dismissAllowingStateLoss() }
        val detector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            // Returning true for the down event keeps the detector tracking the gesture; without
            // it onFling would not be reached.
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Only a rightward, mostly horizontal fling counts. For example, vx 800 with vy
                // -300 follows, while vx -800, or vx 200 with vy 900, does not.
                if (velocityX > 0 && abs(velocityX) > abs(velocityY)) {
                    follow()
                    return true
                }
                return false
            }
        })
        view.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    private fun follow() {
        val host = listener
        // With a host, the dialog stays open here; closing it is up to the host's handler.
        if (host != null) host.onSwipePromptFollowed() else dismissAllowingStateLoss()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnSwipeRightListener {
        fun onSwipePromptFollowed()
    }
}
