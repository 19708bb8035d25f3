/*
 * Shows the first-run walkthrough as a full-screen dialog. It picks a layout for the launcher
 * variant, plays an intro fade or a delayed container swap, and on the start tap hands control to
 * a WalkthroughManager that supplies each prompt view. The fragment registers itself as both of
 * the manager's listeners, so onViewsReady, onShowNextStep and onWalkthroughFinished drive the
 * StepView indicator and the container that holds the current prompt. Activity and permission
 * results are passed on to the manager. On finish it records the walkthrough as shown, holds a
 * progress view for three seconds, then dismisses and notifies the host.
 */
package com.veldaren.rocketl.walkthrough

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.zaldario.sms.R
import com.veldaren.rocketl.R as RocketR
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.LauncherUtils
import com.veldaren.rocketl.util.Utils
import com.veldaren.rocketl.views.guidedsteps.StepView
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

class WalkthroughDialogFragment : DialogFragment(), WalkthroughManager.WalkthroughViewListener,
    WalkthroughManager.WalkthroughListener {
    private lateinit var walkManagerContainer: FrameLayout
    private lateinit var welcomeTitleTv: TextView
    lateinit var startButton: Button
    lateinit var startButtonProgress: ProgressBar
    /**
     * Its links only respond to taps because onCreateView sets a LinkMovementMethod on it before
     * assigning privacyTerms.
     */
    private lateinit var termsTextView: TextView
    lateinit var startContainer: View
    /**
     * Looked up only on the access launcher, and every read is guarded by the same launcher check.
     */
    private lateinit var accessStartContainer: View
    private lateinit var progressContainer: View
    private lateinit var stepView: StepView
    /**
     * Incremented before each StepView.go call, so the first step shown is index 1.
     */
    private var stepCounter: Int = 0
    /**
     * Set only when the attaching context implements OnWalkthroughListener, and onDismiss reads
     * it.
     */
    private lateinit var onWalkthroughListener: OnWalkthroughListener
    /**
     * Read from the SHOW_LAST_STEP argument; when true, onViewCreated starts the walkthrough at
     * once without waiting for a tap.
     */
    private var onlyLastStep: Boolean = false
    /**
     * Created in onViewCreated, so the result callbacks below need the view to exist before they
     * arrive.
     */
    lateinit var walkthroughManager: WalkthroughManager

    /**
     * A single timer shared by every start tap; once cancelled it cannot schedule again.
     */
    private val timer = Timer()

    // Message 7 stops the polling timer and starts the walkthrough
    private val messengerRunnable = Handler.Callback { msg ->

        when (msg.what) {

            7 -> {
               timer.cancel()
                initWalkthrough()
            }

        }

        // Returning false lets the Handler fall through to its own handleMessage after this
        // callback.
        false
    }


    /**
     * Scheduled every 250 ms from the start button on the lite launcher when the concept is 0.
     */
    private inner class TimerController : TimerTask() {

        override fun run() {

        }

    }

    /**
     * Declared after messengerRunnable because property initializers run in order, so the callback
     * already exists here.
     */
    private val mHandler = Handler(Looper.getMainLooper(), messengerRunnable)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Called on the dialog from super before any content is set, which requestFeature
        // requires.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnWalkthroughListener) {
            onWalkthroughListener = context
        }
    }

    override fun onStart() {
        super.onStart()
        // Returns early when there is no dialog or window; otherwise the window fills the screen
        // and its transparent background lets the layout paint its own.
        val window = dialog?.window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Layout choice by launcher: messenger home and lite concepts 0 and else share one layout,
        // concept 1 gets its own, access and the default each have another; every lite branch also
        // logs which concept was shown.
        val rootView = if (LauncherUtils.isMessengerHomeLauncher()) {
            inflater.inflate(R.layout.fragment_walkthrough_dialog_mh, container, false)
        } else if (LauncherUtils.isMessengerLiteLauncher()) {
            Timber.i("WALKTHROUGH_CONCEPT: ${WalkthroughManager.WALKTHROUGH_CONCEPT}")
            when (WalkthroughManager.WALKTHROUGH_CONCEPT) {
                0 -> {
                    Utils.trackEvent("walkthrough_sms_concept", "SMS_WT_A")

                    inflater.inflate(R.layout.fragment_walkthrough_dialog_mh, container, false)
                }
                1 -> {

                    Utils.trackEvent("walkthrough_sms_concept", "SMS_WT_B")

                    inflater.inflate(R.layout.fragment_walkthrough_dialog_concept_b, container, false)
                }
                else -> {
                    Utils.trackEvent("walkthrough_sms_concept", "SMS_WT_CURRENT")

                    inflater.inflate(R.layout.fragment_walkthrough_dialog_mh, container, false)
                }
            }


        } else if (LauncherUtils.isAccessLauncher()) {
            inflater.inflate(R.layout.fragment_walkthrough_dialog_access_v4, container, false)
        } else {
            inflater.inflate(R.layout.fragment_walkthrough_dialog, container, false)
        }
        Utils.trackEvent("walkthrough_shown")
        progressContainer = rootView.findViewById(R.id.walk_progress_container)
        walkManagerContainer = rootView.findViewById(R.id.walk_manager_content)
        if (!LauncherUtils.isAccessLauncher()) {
            // The title's layout text acts as a format pattern filled with the app name; the
            // access layout skips this, so welcomeTitleTv stays uninitialized there and later uses
            // check the launcher first.
            welcomeTitleTv = rootView.findViewById(R.id.welcome_tv)
            welcomeTitleTv.text =
                String.format(
                    welcomeTitleTv.text.toString(),
                    requireContext().getString(R.string.app_name)
                )
        } else if (!LauncherUtils.isAccessLauncher()) {

        }


        startContainer = rootView.findViewById(R.id.walk_start_container)
        stepView = rootView.findViewById(R.id.step_view)
        startButton = rootView.findViewById(R.id.walk_start_btn)
        startButtonProgress = rootView.findViewById(R.id.walk_start_btn_progress)
        termsTextView = rootView.findViewById(R.id.walk_start_terms)
        if (LauncherUtils.isAccessLauncher()) {
            accessStartContainer = rootView.findViewById(R.id.walk_start_container2)
        }
        val args: Bundle? = arguments
        // Missing arguments or a missing key both give false.
        onlyLastStep = args?.getBoolean(SHOW_LAST_STEP_KEY, false) ?: false

        if (LauncherUtils.isAccessLauncher() && !onlyLastStep) {
            accessStartContainer = rootView.findViewById(R.id.walk_start_container2)
            // After 3.5 s the access launcher swaps the first start container for the second one,
            // unless only the last step is shown.
            Handler().postDelayed({
                accessStartContainer.visibility = View.VISIBLE
                startContainer.visibility = View.GONE
            }, 3500)
        }

        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        termsTextView.text = privacyTerms

        startButton.setOnClickListener {
            if(LauncherUtils.isMessengerLiteLauncher() && WalkthroughManager.WALKTHROUGH_CONCEPT == 0) {
                try {
                    // Starts polling after 250 ms and repeats every 250 ms; schedule throws once
                    // the timer has been cancelled, and the catch absorbs that.
                    timer.schedule(TimerController(), 250, 250)
                } catch(e: Exception) {
                    e.printStackTrace()
                }
            }

            else
                initWalkthrough()

        }

        // Outside messenger launchers, the views start transparent and fade in after the first
        // layout pass; the title takes 700 ms, while the button and container wait 1500 ms and
        // finish about 1950 ms after layout.
        if (!LauncherUtils.isMessengerLauncher()) {
            if (!LauncherUtils.isAccessLauncher()) welcomeTitleTv.alpha = 0f
            startButton.alpha = 0f
            startContainer.alpha = 0f
            rootView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on its first call so the fade runs only once, even though layout
                    // passes repeat.
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (!LauncherUtils.isAccessLauncher()) {
                        welcomeTitleTv.animate().alpha(1f).setDuration(700)
                            .start()
                    }
                    startButton.animate().setStartDelay(1500).alpha(1f)
                        .setDuration(450).start()

                    startContainer.animate().setStartDelay(1500).alpha(1f)
                        .setDuration(450).start()
                }
            })
        }

        if (LauncherUtils.isFinanceLauncher()) {
            progressContainer.visibility = View.GONE
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        walkthroughManager = WalkthroughManager(this)
        // The listener is set before init so that callbacks fired during init reach this fragment.
        walkthroughManager.setWalkthroughListener(this)

        // The loop adds numSteps + 1 blank labels, so a count of 3 gives the StepView 4 entries.
        val numSteps = walkthroughManager.getNumberOfSteps()
        val steps = ArrayList<String>()
        var i = 0
        while (i <= numSteps) {
            steps.add(" ")
            i++
        }

        PreferenceManager.getDefaultSharedPreferences(context)
        if (LauncherUtils.isMessengerLauncher()) {
            if ("com.zaldario.messenger.home.emoji.lite" == "com.zaldario.sms"){
                requireView().findViewById<LottieAnimationView>(RocketR.id.walkthrough_mh_lottie).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(RocketR.id.walkthrough_icon).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LottieAnimationView>(RocketR.id.walkthrough_mh_lottie).visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(RocketR.id.walkthrough_mh_lottie).playAnimation()
                requireView().findViewById<ImageView>(RocketR.id.walkthrough_icon).visibility = View.INVISIBLE
            }
        }

        stepView.setSteps(steps)
        stepCounter = 0

        // Must run before initWalkthrough, because startManager asks the manager for its first
        // view.
        walkthroughManager.init(onlyLastStep)

        if (onlyLastStep) {
            initWalkthrough()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The host is notified before the superclass finishes the dismiss.
        onWalkthroughListener.onWalkthroughDismiss()
        super.onDismiss(dialog)
    }

    /**
     * Replaces the start button's spinner with the button and rebuilds the labels from the count
     * the manager reports now, using the same numSteps + 1 rule as onViewCreated.
     */
    override fun onViewsReady() {
        startButtonProgress.visibility = View.GONE
        startButton.visibility = View.VISIBLE


        val numSteps = walkthroughManager.getNumberOfSteps()
        val steps = ArrayList<String>()
        var i = 0
        while (i <= numSteps) {
            steps.add(" ")
            i++
        }
        stepView.setSteps(steps)
    }

    override fun onWalkthroughFinished() {
        // Persisting the flag comes before the dismiss delay, so it is saved even if the fragment
        // goes away during the hold.
        SettingsItemPresenter.getInstance(context).setWalkThroughShown(true)
        stepView.done(true)
        stepView.visibility = View.INVISIBLE
        dismissWithHold()
    }

    override fun onShowNextStep(view: WalkthroughPromptView?) {
        stepView.go(++stepCounter, true)
        // Only on the access launcher is a prompt detached from a previous parent, since addView
        // rejects a child that already has one.
        if (LauncherUtils.isAccessLauncher() && view?.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
        walkManagerContainer.addView(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        walkthroughManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        walkthroughManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Hides every start control, shows the step indicator when it has entries, then starts the
     * manager. The finance check comes after the visibility check so that it overrides it.
     */
    private fun initWalkthrough() {
        Utils.trackEvent("walkthrough_start_tapped")
        termsTextView.visibility = View.GONE
        startButton.visibility = View.GONE
        startContainer.visibility = View.GONE

        if (LauncherUtils.isAccessLauncher()) {
            accessStartContainer.visibility = View.GONE
        }

        val totalNumber = stepView.stepCount
        if (totalNumber > 0) {
            stepView.visibility = View.VISIBLE
        }
        if (LauncherUtils.isFinanceLauncher()) {
            stepView.visibility = View.INVISIBLE
        }

        startManager()
    }

    private fun startManager() {
        // The counter advances even when start returns no view, in which case the container stays
        // as it was.
        stepView.go(++stepCounter, true)
        val next = walkthroughManager.start() ?: return
        if (next.parent != null) {
            (next.parent as ViewGroup).removeView(next)
        }
        walkManagerContainer.visibility = View.VISIBLE
        walkManagerContainer.addView(next)
    }

    private fun dismissWithHold() {
        walkManagerContainer.visibility = View.GONE
        progressContainer.visibility = View.VISIBLE
        // After 3 s it dismisses only if the fragment is still attached, and allowing state loss
        // avoids a failure when state was already saved.
        progressContainer.postDelayed({ if (isAdded) dismissAllowingStateLoss() }, 3000)
    }

    private fun setHtmlText(s: String): Spanned {
        // FROM_HTML_MODE_LEGACY needs API 24 or later.
        return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
    }

    private val privacyTerms: Spanned
         /**
          * Rebuilt on each read, choosing link targets and link colour by launcher; home and
          * shield use white links, the rest use blue.
          */
         get () = if (LauncherUtils.isMessengerHomeLauncher()) {
             setHtmlText("By continuing you accept our <br/><font color='#FFFFFF'><a href=\"http://vendor-one.example/privacy\">Privacy</a> and <a href=\"http://vendor-one.example/terms\">Terms</a> </font>")
         } else if (LauncherUtils.isShieldLauncher()) {
             setHtmlText("By continuing you accept our <font color='#FFFFFF'><a href=\"https://vendor-two.example/privacy-policy\">Privacy</a> and <a href=\"https://vendor-two.example/privacy-policy\">Terms</a> </font>")
         } else if (LauncherUtils.isMindfulLauncher()) {
             setHtmlText("By continuing you accept our <font color='#4A72F7'><a href=\"https://vendor-three.example/\">Privacy</a> and <a href=\"https://vendor-three.example/\">Terms</a> </font>")
         } else if (LauncherUtils.isSportsLauncher()) {
             setHtmlText("By continuing you accept our <font color='#4A72F7'><a href=\"https://vendor-four.example/privacy-policy.pdf\">Privacy</a> and <a href=\"https://vendor-four.example/privacy-policy.pdf\">Terms</a> </font>")
         } else {
             setHtmlText("By continuing you accept our <font color='#4A72F7'><a href=\"http://vendor-one.example/privacy\">Privacy</a> and <a href=\"http://vendor-one.example/terms\">Terms</a> </font>")
         }

    companion object {

        private const val SHOW_LAST_STEP_KEY = "SHOW_LAST_STEP"

    }

    /**
     * Implemented by the hosting context to learn when the dialog is dismissed.
     */
    interface OnWalkthroughListener {
        fun onWalkthroughDismiss()
    }
}
