/*
 * A walkthrough step that asks the user to make this app the default SMS app. On Q and later it
 * requests the SMS role through RoleManager when the role is available, and earlier versions send
 * ACTION_CHANGE_DEFAULT with this package name. Either request goes to the hosting
 * WalkthroughActivity's launchOnActivityResult, and the guideline activity is then started.
 */
package com.veldaren.rocketl.customcontent.sms.walkthrough

import android.app.ActivityManager
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment

import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.customcontent.sms.WalkthroughActivity
import com.veldaren.rocketl.customcontent.sms.smsutils.SmsPermissionGuidelineActivity
import com.veldaren.rocketl.util.Utils

import timber.log.Timber

class MainSmsEnableFragment : Fragment(R.layout.messenger_walkthrough_sms) {
    private lateinit var walkSmsBtn: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.trackEvent("walkthrough_sms_permission_view_shown")
        walkSmsBtn = view.findViewById(R.id.walk_sms_btn)
        // Clears the app-wide flag for showing the walkthrough from SMS as soon as this view
        // appears.
        LauncherAppState.getInstance().setWalkthroughFromSmsShowFlag(false)
        val manager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        walkSmsBtn.setOnClickListener {
            Timber.i("walk_sms_btn onclick")
            try {
                requestDefault()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun requestDefault() {
        // Assumes the host is a WalkthroughActivity. Any other host throws ClassCastException,
        // which the click handler catches and prints.
        val activity = activity as WalkthroughActivity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = context?.getSystemService(RoleManager::class.java)
            val isRoleHeld = roleManager?.isRoleHeld(RoleManager.ROLE_SMS)
            val isRoleAvailable = roleManager?.isRoleAvailable(RoleManager.ROLE_SMS)
            Timber.i("sms role isRoleHeld : $isRoleHeld")
            Timber.i("sms role isRoleAvailable : $isRoleAvailable")
            // Comparing with true rules out both false and the null that comes from a missing
            // RoleManager. In either case no role request is launched.
            if (isRoleAvailable == true) {
                val roleRequest = roleManager!!.createRequestRoleIntent(RoleManager.ROLE_SMS)
                activity.launchOnActivityResult(roleRequest)
            }
        } else {
            // Before Q, the system's change-default intent names this package as the proposed SMS
            // app.
            val defaultSms =
                Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
            defaultSms.putExtra(
                Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context?.getPackageName()
            )
            activity.launchOnActivityResult(defaultSms)
        }
        // Runs after either branch, so the guideline is shown even when no role request was made.
        activity?.startActivity(Intent(context, SmsPermissionGuidelineActivity::class.java))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
