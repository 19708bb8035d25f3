/*
 * Works as a pass-through entry point: it asks Firebase for a dynamic link in the launching intent
 * and logs whether that succeeds, records an analytics event, then starts MainLauncher with the
 * VIEW_SMS action and closes itself.
 */
package com.veldaren.rocketl.customcontent.sms

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.util.Utils

import timber.log.Timber

class DummySmsIconActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup runs asynchronously, so finish() below does not wait for these listeners.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener{ pendingDynamicLinkData ->
                Timber.i("FirebaseDynamicLinks Success DummySmsIconActivity")
            }
            .addOnFailureListener { e ->
                Timber.i("FirebaseDynamicLinks fail DummySmsIconActivity")

            }
        Utils.trackEvent("sms_home_icon_clicked")

        val i = Intent(this, MainLauncher::class.java)
        i.action = "com.zaldario.sms.action.VIEW_SMS"
        startActivity(i)

        finish()
    }
}
