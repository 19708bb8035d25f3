package com.veldaren.rocketl.iap

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.veldaren.rocketl.ads.Placement

/**
 * Shows the subscription prompt ([IapFragment]) over the screen that opened it, and closes once no
 * dialog is left (the prompt and the offer that may follow it).
 */
class IapActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                window.decorView.post { finishWhenNoDialogLeft() }
            }
        }, false)
        if (savedInstanceState == null) {
            IapFragment.create(Placement.STORE).show(supportFragmentManager, "IapFragment")
        }
    }

    private fun finishWhenNoDialogLeft() {
        if (isFinishing || isDestroyed) {
            return
        }
        supportFragmentManager.executePendingTransactions()
        if (supportFragmentManager.fragments.none { it is DialogFragment }) {
            finish()
        }
    }
}
