package com.veldaren.rocketl.walkthrough

import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.settings.SettingsItemPresenter
import timber.log.Timber

/**
 * Decides which onboarding prompt the home screen owes the user: the walkthrough until it has
 * been done, then the right-swipe prompt once. Prompts are shown through the MainLauncher it is
 * attached to, only while attached.
 */
class PromptFlowController {
    private var view: MainLauncher? = null

    fun attachView(view: MainLauncher) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun shouldShowWalkthrough(): Boolean {
        val settings = SettingsItemPresenter.getInstance(view ?: LauncherApp.application)
        return LauncherAppState.getInstance().experimentManager.shouldShowWalkthrough() &&
                !settings.hasShownWalkthrough()
    }

    /**
     * Shows the right-swipe prompt when it is due: the experiment allows it, the walkthrough is
     * done and the prompt was never shown. Returns whether it was shown.
     */
    fun shouldShowRightSwipePrompt(): Boolean {
        val launcher = view ?: return false
        val settings = SettingsItemPresenter.getInstance(launcher)
        if (!LauncherAppState.getInstance().experimentManager.shouldShowSwipeRightPrompt() ||
            !settings.hasShownWalkthrough() || settings.hasRightSwipePromptBeenShown()
        ) {
            return false
        }
        val fragmentManager = launcher.supportFragmentManager
        if (fragmentManager.isStateSaved) return false
        val dialog = RightSwipeDialog()
        launcher.rightSwipeDialog = dialog
        dialog.show(fragmentManager, launcher.getString(R.string.settings_pref_right_swipe))
        settings.setRightSwipeShown(true)
        return true
    }

    /**
     * A finished walkthrough no longer needs to come back at its SMS step.
     */
    fun onWalkthroughDismiss() {
        val settings = SettingsItemPresenter.getInstance(view ?: LauncherApp.application)
        Timber.d("Walkthrough dismissed, finished: %s", settings.hasShownWalkthrough())
        if (settings.hasShownWalkthrough()) {
            LauncherAppState.getInstance().setWalkthroughFromSmsShowFlag(false)
        }
    }

    /**
     * The intro stands for the walkthrough: once closed, the walkthrough counts as shown.
     */
    fun onIntroDismiss() {
        SettingsItemPresenter.getInstance(view ?: LauncherApp.application).setWalkThroughShown(true)
    }
}
