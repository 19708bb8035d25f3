package com.veldaren.rocketl.walkthrough

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.customcontent.sms.walkthrough.MainSmsEnableFragment
import com.veldaren.rocketl.defaultlauncher.DefaultLauncher
import com.veldaren.rocketl.defaultlauncher.DefaultLauncherDialogFragment
import com.veldaren.rocketl.util.LauncherUtils
import java.util.Random
import timber.log.Timber

/**
 * The steps of the onboarding walkthrough shown in the given fragment: the make-default prompt
 * while this app is not the home app, then, in the messenger, the default-SMS request while the
 * SMS permission is missing. Each step hands the next step's view to the fragment; the listener
 * hears when the last one is done.
 */
class WalkthroughManager(private val fragment: Fragment) {
    private val viewListener = fragment as? WalkthroughViewListener
    private var walkthroughListener: WalkthroughListener? = null
    private val steps = ArrayList<Step>()
    private var current = -1

    fun setWalkthroughListener(listener: WalkthroughListener) {
        walkthroughListener = listener
    }

    fun getNumberOfSteps(): Int = steps.size

    /**
     * Builds the steps that still apply; with onlyLastStep just the last of them.
     */
    fun init(onlyLastStep: Boolean) {
        steps.clear()
        current = -1
        val app = LauncherApp.application
        val needsSms = LauncherUtils.isMessengerLauncher() &&
                ContextCompat.checkSelfPermission(app, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
        if (!DefaultLauncher.isDefaultLauncher(app)) {
            steps.add(DefaultStep(needsSms))
        }
        if (needsSms) {
            steps.add(SmsStep())
        }
        if (onlyLastStep && steps.size > 1) {
            val last = steps.last()
            steps.clear()
            steps.add(last)
        }
        Timber.d("Walkthrough steps: %s", steps.map { it.javaClass.simpleName })
        viewListener?.onViewsReady()
    }

    /**
     * The first step's view, or null when no step applies, in which case the walkthrough is
     * finished at once.
     */
    fun start(): View? {
        current = -1
        return moveToNextStep()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        steps.getOrNull(current)?.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        steps.getOrNull(current)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun moveToNextStep(): WalkthroughPromptView? {
        steps.getOrNull(current)?.view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        current++
        val step = steps.getOrNull(current)
        if (step == null) {
            walkthroughListener?.onWalkthroughFinished()
            return null
        }
        val view = step.createView()
        view.post { if (fragment.isAdded) step.onShown() }
        return view
    }

    private fun onStepDone(step: Step) {
        if (steps.getOrNull(current) !== step) return
        val next = moveToNextStep() ?: return
        viewListener?.onShowNextStep(next)
    }

    private abstract inner class Step(private val layoutRes: Int) {
        var view: WalkthroughPromptView? = null

        fun createView(): WalkthroughPromptView =
            WalkthroughPromptView(fragment.requireContext(), layoutRes).also { view = it }

        abstract fun onShown()

        open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

        open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

        fun done() = onStepDone(this)
    }

    /**
     * Asks with the make-default prompt; either answer ends the step. When the SMS step follows,
     * LauncherAppState remembers it, so the launcher brings the walkthrough back at that step if
     * the home chooser took the user away.
     */
    private inner class DefaultStep(private val smsStepFollows: Boolean) : Step(R.layout.walkthrough_step_default) {
        override fun onShown() {
            val prompt = DefaultLauncherDialogFragment()
            prompt.setDefaultChoiceListener(object : DefaultLauncherDialogFragment.OnDefaultChoiceListener {
                override fun onDefaultSelected() {
                    if (smsStepFollows) {
                        LauncherAppState.getInstance().setWalkthroughFromSmsShowFlag(true)
                    }
                    DefaultLauncher.makePrefered(fragment.requireActivity(), "walkthrough_default_prompt_1st")
                    done()
                }

                override fun onDismiss() {
                    done()
                }
            })
            prompt.show(fragment.childFragmentManager, DEFAULT_PROMPT_TAG)
        }
    }

    /**
     * Shows MainSmsEnableFragment; the step ends once the default-SMS request comes back granted,
     * or the SMS permission is granted.
     */
    private inner class SmsStep : Step(R.layout.walkthrough_step_sms) {
        override fun onShown() {
            fragment.childFragmentManager.beginTransaction()
                .replace(R.id.walk_sms_fragment_container, MainSmsEnableFragment(), SMS_STEP_TAG)
                .commitAllowingStateLoss()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == REQUEST_DEFAULT_SMS && resultCode == Activity.RESULT_OK) {
                done()
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val index = permissions.indexOf(Manifest.permission.READ_SMS)
            if (index >= 0 && grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED) {
                done()
            }
        }
    }

    interface WalkthroughViewListener {
        fun onViewsReady()

        fun onShowNextStep(view: WalkthroughPromptView?)
    }

    interface WalkthroughListener {
        fun onWalkthroughFinished()
    }

    companion object {
        const val REQUEST_DEFAULT_SMS = 4301
        private const val DEFAULT_PROMPT_TAG = "walkthrough_default_prompt"
        private const val SMS_STEP_TAG = "walkthrough_sms_step"
        private const val KEY_CONCEPT = "walkthrough_concept"

        /**
         * The messenger lite walkthrough design (0, 1 or 2), drawn once per install.
         */
        val WALKTHROUGH_CONCEPT: Int
            get() {
                val prefs = PreferenceManager.getDefaultSharedPreferences(LauncherApp.application)
                if (!prefs.contains(KEY_CONCEPT)) {
                    prefs.edit().putInt(KEY_CONCEPT, Random().nextInt(3)).apply()
                }
                return prefs.getInt(KEY_CONCEPT, 2)
            }
    }
}
