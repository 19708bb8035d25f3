/*
 * Shows a guide overlay while the user is in the system keyboard settings. It closes itself after
 * MAX_DOWN_TIMER milliseconds, or when the user taps anywhere in its container. The guide view is
 * shown in onResume and hidden in onPause, and the timer is created only once, so a later resume
 * does not restart it.
 */
package com.veldaren.rocketl.keyboard.smskeyboard

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.zaldario.sms.R
import com.veldaren.rocketl.R.id
import com.veldaren.rocketl.util.Utils
import timber.log.Timber

class SmsEnableKeyboardGuidelineActivity : AppCompatActivity() {
    private var dismissDownTimer: CountDownTimer? = null
    private var guideView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_enable_keyboard_guideline)
        guideView = findViewById<View>(R.id.sms_guide)
        Utils.trackEvent("sms_enable_keyboard_overlay_shown")
        findViewById<RelativeLayout>(id.sms_permission_guideline_container).setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        showView()
        initCountDown()
    }

    override fun onPause() {
        // Passing zero for both animations makes the overlay leave without a transition.
        overridePendingTransition(0, 0)
        super.onPause()
        hideView()
    }

    private fun showView() {
        guideView?.visibility = View.VISIBLE
    }

    private fun hideView() {
        guideView?.visibility = View.GONE
    }

    /**
     * The interval equals the total duration, so onTick does no work and only onFinish matters.
     * Exceptions from the automatic back press are logged instead of thrown.
     */
    private fun initCountDown() {
        if (dismissDownTimer == null) {
            dismissDownTimer = object : CountDownTimer(MAX_DOWN_TIMER, MAX_DOWN_TIMER) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    try {
                        onBackPressed()
                    } catch (e: Exception) {
                        Timber.e("Exception: Cannot execute auto-backpress.")
                    }
                }
            }.apply {
                start()
            }
        }
    }

    /**
     * Cancels and clears the timer so its onFinish cannot fire after the user has already closed
     * the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dismissDownTimer?.cancel()
        dismissDownTimer = null
        finish()
    }


    companion object {
        private const val MAX_DOWN_TIMER = 5000L
    }
}
