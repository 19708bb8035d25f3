/*
 * Entry screen for the SMS keyboard, which picks one of three states from the secure settings. If
 * the keyboard is neither enabled nor default, it shows the setup fragment. If it is enabled but
 * not default, it shows the switch prompt. If it is both, it hands off to SetupActivity at once.
 * The setup fragment later returns here through onNewIntent with action_sms_keyboard_enabled,
 * which moves the screen to the switch prompt. The settings observer is created in onStart,
 * registered by switchKeyboardRequest and unregistered in onStop.
 */
package com.veldaren.rocketl.keyboard.smskeyboard

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.zaldario.inputmethod.latin.setup.SetupActivity
import com.zaldario.sms.R
import com.veldaren.rocketl.R.id
import com.veldaren.rocketl.keyboard.KeyboardUtils
import com.veldaren.rocketl.util.Utils
import timber.log.Timber

class SmsKeyboardActivity : AppCompatActivity(), KeyboardSetupFragment.KeyboardSetupFragmentListener {
    private var settingsContentObserver: ContentObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_keyboard)
        Utils.trackEvent("sms_home_icon_clicked")
        // the setup fragment is shown only when the keyboard is neither enabled nor set as default
        if (!KeyboardUtils.isThisKeyboardSetAsDefaultIME(this) && !KeyboardUtils.isThisKeyboardEnabled(this)) {
            val keyboardSetupFragment = KeyboardSetupFragment()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.keyboard_setup_container, keyboardSetupFragment, "keyboard_setup_fragment")
            fragmentTransaction.commit()
        }

        // The enabled-but-not-default case replaces the setup area with the switch prompt.
        if (KeyboardUtils.isThisKeyboardEnabled(this) && !KeyboardUtils.isThisKeyboardSetAsDefaultIME(this)) {
            switchKeyboardRequest()
        }
        findViewById<Button>(id.switch_sms_btn).setOnClickListener {
            // Handler() binds to the main looper here. The picker opens 500 ms later, after
            // SetupActivity has already been started and this activity finished.
            Handler().postDelayed({
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showInputMethodPicker()
                findViewById<Button>(id.switch_sms_btn).visibility = View.VISIBLE
            }, 500)


            startActivity(Intent(this, SetupActivity::class.java))
            finish()
        }
        Timber.d("SmsKeyboardActivity - isThisKeyboardEnabled() -> ${KeyboardUtils.isThisKeyboardEnabled(this)}")
        Timber.d("SmsKeyboardActivity - isThisKeyboardSetAsDefaultIME() -> ${KeyboardUtils.isThisKeyboardSetAsDefaultIME(this)}")
        // When the keyboard is both enabled and default there is nothing left to set up, so
        // control passes to SetupActivity and this screen closes.
        if (KeyboardUtils.isThisKeyboardEnabled(this) && KeyboardUtils.isThisKeyboardSetAsDefaultIME(this)) {
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
        }
    }

    override fun onStart() {

        super.onStart()
        // Created once and kept across stop and start cycles. It is registered only in
        // switchKeyboardRequest.
        if (settingsContentObserver == null) {
            settingsContentObserver = object : ContentObserver(null) {
                override fun deliverSelfNotifications(): Boolean {
                    return false
                }

                // Any secure setting change ends this screen; for example, choosing an IME in the
                // picker rewrites default_input_method. The event is tracked only when this
                // keyboard is enabled, but the unregister and finish happen either way.
                override fun onChange(selfChange: Boolean) {
                    if (KeyboardUtils.isThisKeyboardEnabled(this@SmsKeyboardActivity)) {
                        Utils.trackEvent("sms_keyboard_set_default")
                    }
                    contentResolver.unregisterContentObserver(this)
                    finish()
                }
            }
        }
    }

    override fun onKeyboardEnabled() {
        Timber.d("onKeyboardEnabled")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reached when KeyboardSetupFragment relaunches this activity after the keyboard is
        // enabled. It applies the same enabled-but-not-default test as onCreate.
        if ("action_sms_keyboard_enabled" == intent?.action) {
            if (KeyboardUtils.isThisKeyboardEnabled(this) && !KeyboardUtils.isThisKeyboardSetAsDefaultIME(this)) {
                switchKeyboardRequest()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("OnActivityResult")
    }

    /**
     * Hides the setup fragment container, shows the switch prompt and starts its animation, and
     * registers the observer on all of Settings.Secure if onStart has created it.
     */
    private fun switchKeyboardRequest() {
        findViewById<FrameLayout>(id.keyboard_setup_container).visibility = View.GONE
        findViewById<ConstraintLayout>(id.switch_sms_keyboard_container).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(id.switch_keyboard_anim).playAnimation()
        settingsContentObserver?.let {
            contentResolver?.registerContentObserver(Settings.Secure.CONTENT_URI, true,
                    it)
        }
        Utils.trackEvent("sms_switch_keyboard_system_prompt_shown")
    }

    override fun onStop() {
        // Pairs with the registration in switchKeyboardRequest so the observer does not keep
        // firing once the activity is no longer visible.
        settingsContentObserver?.let { contentResolver.unregisterContentObserver(it) }
        super.onStop()
    }
}
