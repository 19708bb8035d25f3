/*
 * Shows a guide view after the user is sent to the default SMS prompt, then closes itself. Tapping
 * the container and a two-second timer both lead to onBackPressed, which cancels the timer and
 * finishes the activity. onResume shows the guide and starts the timer, and onPause hides the
 * guide.
 */
package com.veldaren.rocketl.customcontent.sms.smsutils

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.zaldario.sms.R
import com.veldaren.rocketl.util.Utils

import timber.log.Timber

/**
 * After a user enables the default sms permission, this activity will be shown as a guideline
 * to return to the home screen.
 */
class SmsPermissionGuidelineActivity : AppCompatActivity() {
    private var guideView: View? = null
    private var dismissDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_permission_guideline)
        guideView = findViewById(R.id.sms_guide)
        Utils.trackEvent("sms_permission_guideline_shown")
        // A tap anywhere in the container goes through onBackPressed, so the timer is cancelled
        // the same way as for a real back press.
        findViewById<RelativeLayout>(com.veldaren.rocketl.R.id.sms_permission_guideline_container).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        showView()
        initCountDown()
    }

    override fun onPause() {
        // Passing 0, 0 turns off the transition animation as the activity leaves.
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

    private fun initCountDown() {
        // The null check keeps a resume after a pause from starting a second timer, because the
        // field is cleared only in onBackPressed.
        if (dismissDownTimer == null) {
            // The interval equals the total time, so onTick has nothing to do and onFinish fires
            // once, after 2000 ms.
            dismissDownTimer = object : CountDownTimer(2000, 2000) {
                override fun onTick(l: Long) {}

                override fun onFinish() {
                    try {
                        this@SmsPermissionGuidelineActivity.onBackPressed()
                    } catch (e: Exception) {
                        Timber.e("Exception: Cannot execute auto-backpress.")
                    }
                }
            }.start()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Cancelling and clearing the timer stops a pending countdown from calling onBackPressed a
        // second time.
        dismissDownTimer?.cancel()
        dismissDownTimer = null
        finish()
    }
}
