/*
 * Shows a non-cancelable rating dialog with three panels: an initial choice, a rate panel driven
 * by a MotionLayout, and a feedback form. onCreateDialog inflates the layout into rootView, and
 * every later method reads that view. onActivityCreated measures each panel after the first layout
 * pass, leaves only the choice panel showing, and wires the buttons. A happy tap grows the inner
 * wrapper to the rate panel's height through showRateUs, and a sad tap grows it to the feedback
 * height through showFeedback. Results leave through OnRateUsDialogListener, and every button
 * marks the rating completed in SettingsItemPresenter.
 */
package com.veldaren.rocketl.ratings

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.R
import com.veldaren.rocketl.base.RxActivity
import com.veldaren.rocketl.constant.Tracking
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils

import java.lang.ref.WeakReference

class RateUsDialogFragment : DialogFragment() {
    /**
     * Pixel height of the choice panel, captured inside the post block in onActivityCreated; it
     * stays 0 until that block runs.
     */
    private var rateUsHeight: Int = 0
    /**
     * Target height for showRateUs, measured while the rate panel was still laid out.
     */
    private var rateUsRateHeight: Int = 0
    /**
     * Target height for showFeedback; it is read before the feedback panel is set to GONE, because
     * a GONE view is no longer measured.
     */
    private var feedbackHeight: Int = 0
    /**
     * Set by the caller; if it is null, the send and rate buttons only track events and mark the
     * rating completed.
     */
    var onRateUsDialogListener: OnRateUsDialogListener? = null
    /**
     * Filled in onActivityCreated when a context exists; the positive and negative clicks use it
     * to log which icon set was shown.
     */
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Assigned in onCreateDialog; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView : View

    /**
     * The host must be an RxActivity, or the cast throws ClassCastException. The transparent
     * window lets the layout's own cards form the visible shape. With isCancelable false, back
     * presses and outside taps do nothing, so the close icon is the only dismissal shown here.
     */
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val inflater = (context as RxActivity).layoutInflater
        rootView = inflater.inflate(R.layout.fragment_dialog_rate_us, null)
        val builder = AlertDialog.Builder(context)
        builder.setView(rootView)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isCancelable = false
        return dialog
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        context?.let {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(it)
        }

        Utils.trackEvent(Tracking.RateUs.RATE_US_DIALOG_SHOWN)

        // The root stays invisible while its panels are measured and rearranged, so the user never
        // sees them stacked; fadeIn reveals it at the end of the post block.
        rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_root).visibility = View.INVISIBLE
        // post runs after the first layout pass, so the heights read below are measured values
        // instead of 0.
        rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_root).post {
            // Pins the root to its measured height, so later hiding and resizing of inner panels
            // does not shrink or grow the dialog.
            rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_root).layoutParams.let {
                it.height = rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_root).height
                rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_root).layoutParams = it
            }
            rateUsHeight = rootView.findViewById<ConstraintLayout>(R.id.cl_fragment_dialog_rate_us).height
            feedbackHeight = rootView.findViewById<ConstraintLayout>(R.id.cl_fragment_dialog_rate_us_feedback).height
            rootView.findViewById<ConstraintLayout>(R.id.cl_fragment_dialog_rate_us_feedback).visibility = View.GONE
            rateUsRateHeight = rootView.findViewById<MotionLayout>(R.id.cl_fragment_dialog_rate_us_rate).height

            // Hides the rate wrapper and clamps the inner wrapper to the choice panel's height, so
            // only the choice panel shows at first.
            rootView.findViewById<LinearLayout>(R.id.ll_fragment_dialog_rate_us_rate_wrapper).visibility = View.GONE
            rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_inner_wrapper).layoutParams = (rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_inner_wrapper).layoutParams as LinearLayout.LayoutParams).apply {
                height = rateUsHeight
            }

            // Places the happy rate card exactly over the happy choice card, so the MotionLayout
            // transition starts from the spot the user tapped. For example, x=48.7 and y=120.2
            // become margins of 48 and 120, because toInt truncates.
            val cI = (rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_rate_positive).layoutParams as ConstraintLayout.LayoutParams)
            cI.setMarginStart(rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_positive).x.toInt())
            cI.topMargin = rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_positive).y.toInt()

            rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_rate_positive).layoutParams = cI

            // The start ConstraintSet gets the same margins, because MotionLayout applies its
            // constraint sets during a transition and would otherwise override the layout params;
            // a null set is skipped.
            rootView.findViewById<MotionLayout>(R.id.cl_fragment_dialog_rate_us_rate).getConstraintSet(R.id.start)?.let {
                it.setMargin(rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_rate_positive).id, ConstraintSet.START, cI.marginStart)
                it.setMargin(rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_rate_positive).id, ConstraintSet.TOP, cI.topMargin)
            }

            fadeIn(rootView.findViewById(R.id.fl_fragment_dialog_rate_us_root), 200)
        }

        //when we only have emojis we can ignore the experiment manager
        val experimentManager = LauncherAppState.getInstance().experimentManager

        // The messenger launcher and other launchers use emoji. The email launcher takes its set
        // from the experiment manager.
        var whichSet = if(LauncherUtils.isMessengerLauncher()){
            "emoji"
        }
        else if(LauncherUtils.isEmailLauncher()) {
            experimentManager.setEmailRateImageTest()
        }
        else{
            "emoji"
        }


        // Nullable because ContextCompat.getDrawable can return null; a null leaves the layout's
        // own image in place.
        var sad: Drawable? = null
        var happy: Drawable? = null

        when(whichSet){
            "dog" -> {
                // activity!! throws if the fragment is detached; these lookups run during
                // onActivityCreated, while the fragment is attached.
                sad = ContextCompat.getDrawable(activity!!, R.drawable.ic_rate_us_dog_sad)
                happy = ContextCompat.getDrawable(activity!!, R.drawable.ic_rate_us_dog_happy)
            }
            "kitty" -> {
                sad = ContextCompat.getDrawable(activity!!, R.drawable.ic_kitty_sad)
                happy = ContextCompat.getDrawable(activity!!, R.drawable.ic_kitty_happy)
            }
            "emoji" -> {
                sad = ContextCompat.getDrawable(activity!!, R.drawable.ic_sad)
                happy = ContextCompat.getDrawable(activity!!, R.drawable.ic_happy)
            }
            "egg_mascot" -> {
                sad = ContextCompat.getDrawable(activity!!, R.drawable.ic_rate_us_sad)
                happy = ContextCompat.getDrawable(activity!!, R.drawable.ic_rate_us_happy)
            }
            else -> {
                // Any name not matched above falls back to emoji, and whichSet is rewritten so
                // analytics records what was actually shown.
                whichSet = "emoji"
                sad = ContextCompat.getDrawable(activity!!, R.drawable.ic_sad)
                happy = ContextCompat.getDrawable(activity!!, R.drawable.ic_happy)
            }
        }

        sad?.let {
            rootView.findViewById<ImageView>(R.id.iv_fragment_dialog_rate_us_negative).setImageDrawable(it)
        }

        happy?.let {
            // The happy icon goes on the rate panel's card, which sits over the happy choice card,
            // not on the choice card itself.
            rootView.findViewById<ImageView>(R.id.iv_fragment_dialog_rate_us_rate_positive).setImageDrawable(it)
        }

        // Close marks the rating completed before dismissing. Access launchers log under their own
        // event name.
        rootView.findViewById<ImageView>(R.id.iv_fragment_dialog_rate_us_close).setOnClickListener {
            context?.let {
                SettingsItemPresenter.getInstance(it).setRatingCompleted()
            }

            if(LauncherUtils.isAccessLauncher()){
                Utils.trackEvent("access_rating_prompt_emoji_dismissed")
            }
            else{
                Utils.trackEvent("rate_us_close_click")
            }
            dismiss()
        }

        // Sad does not dismiss; it swaps to the feedback panel after logging.
        rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_negative).setOnClickListener {
            context?.let {
                SettingsItemPresenter.getInstance(it).setRatingCompleted()
            }

            if(LauncherUtils.isAccessLauncher()){
                Utils.trackEvent("access_rating_prompt_emoji_negative")
            }
            else{
                Utils.trackEvent("rate_us_negative_click")
            }

            // whichSet is captured by this lambda, so the logged value is the set chosen when the
            // dialog was built.
            mFirebaseAnalytics?.let{
                val emojiBundle = Bundle()
                emojiBundle.putString("rate_us_negative_click", whichSet)
                it.logEvent("rate_us_icon_test", emojiBundle)
            }

            showFeedback()
        }

        // Besides the Utils event, non-access launchers also log directly to Firebase through a
        // fresh getInstance call.
        rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_rate_positive).setOnClickListener {
            context?.let {
                SettingsItemPresenter.getInstance(it).setRatingCompleted()
            }

            if(LauncherUtils.isAccessLauncher()){
                Utils.trackEvent("access_rating_prompt_emoji_positive")
            }
            else{
                Utils.trackEvent("rate_us_positive_click")
                context?.let {
                    FirebaseAnalytics.getInstance(it).logEvent("rate_us_positive_click", null)
                }
            }

            mFirebaseAnalytics?.let{
                val emojiBundle = Bundle()
                emojiBundle.putString("rate_us_positive_click", whichSet)
                it.logEvent("rate_us_icon_test", emojiBundle)
            }

            // Hides the choice panel, runs the rate card's transition, and grows the wrapper to
            // the rate height. The card is then disabled, so repeated taps cannot restart the
            // transition or the height animation.
            rootView.findViewById<ConstraintLayout>(R.id.cl_fragment_dialog_rate_us).visibility = View.GONE
            rootView.findViewById<MotionLayout>(R.id.cl_fragment_dialog_rate_us_rate).transitionToEnd()
            showRateUs()

            rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_rate_positive).isEnabled = false
        }

        // The rating is marked completed before the text check, so even an empty attempt counts.
        // The text is not trimmed, so input of only spaces passes isNotEmpty. This button does not
        // dismiss the dialog.
        rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_feedback_send).setOnClickListener {
            context?.let {
                SettingsItemPresenter.getInstance(it).setRatingCompleted()
            }

            if(rootView.findViewById<EditText>(R.id.et_fragment_dialog_rate_us_feedback).text.toString().isNotEmpty()) {

                if(LauncherUtils.isAccessLauncher()){
                    Utils.trackEvent("access_rating_prompt_emoji_send_feedback")
                }
                else{
                    Utils.trackEvent("rate_us_feedback_send_click")
                }

                onRateUsDialogListener?.onRateUsDialogNegative(rootView.findViewById<EditText>(R.id.et_fragment_dialog_rate_us_feedback).text.toString())
            }
            else{
                Toast.makeText(context, "Type your feedback", Toast.LENGTH_SHORT).show()
            }
        }

        // Forwards to onRateUsDialogPositive and does not dismiss the dialog.
        rootView.findViewById<CardView>(R.id.cv_fragment_dialog_rate_us_rate).setOnClickListener {
            context?.let {
                SettingsItemPresenter.getInstance(it).setRatingCompleted()
            }

            if(LauncherUtils.isAccessLauncher()){
                Utils.trackEvent("access_rating_prompt_emoji_rate_click")
            }
            else{
                Utils.trackEvent("rate_us_rate_click")
            }
            onRateUsDialogListener?.onRateUsDialogPositive()
        }

        val appName = getString(R.string.app_name)
        val descFormat = getString(R.string.dialog_rate_us_desc)
        // Fills the placeholder in the description string with the app name.
        val desc = String.format(descFormat, appName)
        rootView.findViewById<TextView>(R.id.tv_fragment_dialog_rate_us_desc).text = desc
    }

    /**
     * Animates the inner wrapper's height from its current value to rateUsRateHeight over 200 ms,
     * slowing at the end. For example, going from 300 to 420 yields values that climb from 300 to
     * 420. The choice panel and rate wrapper are hidden at the start.
     */
    private fun showRateUs() {
        val infoLayoutParams = rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_inner_wrapper).layoutParams
        val animator = ValueAnimator.ofInt((infoLayoutParams as LinearLayout.LayoutParams).height, rateUsRateHeight).setDuration(200)
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener {
            // The same LayoutParams object is changed, then reassigned; the reassignment is what
            // makes the view lay out again each frame.
            infoLayoutParams.height = it.animatedValue as Int
            rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_inner_wrapper).layoutParams = infoLayoutParams
        }
        animator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(p0: Animator?) {
                rootView.findViewById<LinearLayout>(R.id.ll_fragment_dialog_rate_us_rate_wrapper).visibility = View.GONE
                rootView.findViewById<ConstraintLayout>(R.id.cl_fragment_dialog_rate_us).visibility = View.GONE

            }

            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {

            }

            override fun onAnimationCancel(p0: Animator?) {

            }

        })
        animator.start()
    }

    /**
     * Same height animation, targeting feedbackHeight. It hides the rate and choice panels when it
     * starts, and fades in the feedback panel only when it ends, so the form appears once the
     * wrapper has reached full size.
     */
    private fun showFeedback() {
        val infoLayoutParams = rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_inner_wrapper).layoutParams
        val animator = ValueAnimator.ofInt((infoLayoutParams as LinearLayout.LayoutParams).height, feedbackHeight).setDuration(200)
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener {
            infoLayoutParams.height = it.animatedValue as Int
            rootView.findViewById<FrameLayout>(R.id.fl_fragment_dialog_rate_us_inner_wrapper).layoutParams = infoLayoutParams
        }
        animator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(p0: Animator?) {
                rootView.findViewById<MotionLayout>(R.id.cl_fragment_dialog_rate_us_rate).visibility = View.GONE
                rootView.findViewById<ConstraintLayout>(R.id.cl_fragment_dialog_rate_us).visibility = View.GONE

            }

            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {
                fadeIn(rootView.findViewById(R.id.cl_fragment_dialog_rate_us_feedback), 200)
            }

            override fun onAnimationCancel(p0: Animator?) {

            }

        })
        animator.start()
    }

    /**
     * The alpha is set to 0 before the view becomes visible, so there is no one-frame flash at
     * full opacity. setListener(null) clears any listener left on the view's animator, and
     * ViewPropertyAnimator starts on its own.
     */
    private fun fadeIn(view: View, duration: Long) {
        //Set the opacity of the view to 0 initially
        view.alpha = 0f
        //Make sure its visible
        view.visibility = View.VISIBLE
        //Apply the goal opacity
        view.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null)

    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Positive fires from the rate card; negative fires from send, but only with non-empty
     * feedback text.
     */
    interface OnRateUsDialogListener{
        fun onRateUsDialogPositive()
        fun onRateUsDialogNegative(feedback: String)
    }

    companion object {
        /**
         * Only a WeakReference to the new fragment is returned, so the caller must hold a strong
         * reference until the dialog is shown, or get() may return null.
         */
        fun create(): WeakReference<RateUsDialogFragment> {
            return WeakReference(RateUsDialogFragment())
        }
    }
}
