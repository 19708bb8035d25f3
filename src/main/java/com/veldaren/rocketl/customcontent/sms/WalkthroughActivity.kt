package com.veldaren.rocketl.customcontent.sms

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zaldario.sms.R
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.walkthrough.WalkthroughDialogFragment
import com.veldaren.rocketl.walkthrough.WalkthroughManager
import timber.log.Timber

/**
 * The onboarding screen. Extra "start_point" 0 runs the whole walkthrough, 1 only its last step
 * (the default-SMS request). When the walkthrough closes the home screen is told and this screen
 * ends.
 */
class WalkthroughActivity : AppCompatActivity(), WalkthroughDialogFragment.OnWalkthroughListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough)
        if (savedInstanceState == null) {
            val startPoint = intent.getIntExtra(EXTRA_START_POINT, 0)
            Timber.i("Walkthrough from start point %d", startPoint)
            val walkthrough = WalkthroughDialogFragment()
            walkthrough.arguments = Bundle().apply { putBoolean(SHOW_LAST_STEP, startPoint == 1) }
            walkthrough.show(supportFragmentManager, WALKTHROUGH_TAG)
        }
    }

    /**
     * Starts a system request whose answer goes back to the walkthrough's current step.
     */
    fun launchOnActivityResult(intent: Intent) {
        startActivityForResult(intent, WalkthroughManager.REQUEST_DEFAULT_SMS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WalkthroughManager.REQUEST_DEFAULT_SMS) {
            supportFragmentManager.findFragmentByTag(WALKTHROUGH_TAG)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onWalkthroughDismiss() {
        MainLauncher.mainLauncher?.onWalkthroughDismiss()
        finish()
    }

    companion object {
        const val EXTRA_START_POINT = "start_point"
        private const val SHOW_LAST_STEP = "SHOW_LAST_STEP"
        private const val WALKTHROUGH_TAG = "walkthrough_dialog"
    }
}
