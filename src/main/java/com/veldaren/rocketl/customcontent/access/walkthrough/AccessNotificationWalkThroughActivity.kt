/*
 * Shows a notification-access walkthrough in a ViewPager. The number of pages depends on whether
 * this app's package appears in the secure setting that lists enabled notification listeners: one
 * page when it does, two when it does not. The adapter forwards every page button to onClick here,
 * which either moves to the second tab, opens the system listener settings, or starts MainLauncher
 * with a view-notifications action. onResume rebuilds the pager when the permission state and the
 * tab count disagree, so coming back from settings swaps to the matching layout. Back and the
 * toolbar home arrow both start MainLauncher and finish.
 */
package com.veldaren.rocketl.customcontent.access.walkthrough

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.util.Utils

import kotlinx.android.synthetic.main.activity_access_notification_walkthrough.*

class AccessNotificationWalkThroughActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.trackEvent("access_notification_homescreen_icon_clicked", LauncherApp.application)

        window.statusBarColor = ContextCompat.getColor(this, R.color.black);
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black);

        setContentView(R.layout.activity_access_notification_walkthrough)
        // The synthetic toolbar reference only resolves after setContentView has inflated the
        // layout, so this must come after it.
        setSupportActionBar(tb_walk_through)

        initWalkThroughLayout()
    }

    // Each call installs a fresh adapter, and setupWithViewPager rebuilds the tabs from its count,
    // so tl_indicator.tabCount always equals the page count (1 or 2). onResume relies on this.
    private fun initWalkThroughLayout() {
        supportActionBar?.title = getString(R.string.access_noti_toolbar_title0)
        if (isNotificationListenersEnabled()) {
            vp_walk_through.adapter = WalkThroughAdapter(baseContext, 1, this)
        } else {
            vp_walk_through.adapter = WalkThroughAdapter(baseContext, 2, this)
        }
        tl_indicator.setupWithViewPager(vp_walk_through);
    }

    override fun onResume() {
        super.onResume()
        // A tab count of 1 means the pager was built while access was on. If access is now off, it
        // is rebuilt with 2 pages, and the return skips the second settings lookup.
        if (!isNotificationListenersEnabled() && tl_indicator.tabCount == 1) {
            initWalkThroughLayout()
            return
        }
        // The reverse case: access was granted in settings since the two-page layout was built, so
        // it is rebuilt with the single finish page.
        if (isNotificationListenersEnabled() && tl_indicator.tabCount == 2) {
            initWalkThroughLayout()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_start -> {
                Utils.trackEvent("notifs_walkthrough_app_next_button_clicked", this)
                setUpNotificationListener()
            }

            R.id.btn_next -> {
                // btn_next exists only on page 0 of the two-page layout, so tab index 1 is always
                // the setup page here.
                tl_indicator.selectTab(tl_indicator.getTabAt(1))
                Utils.trackEvent("notifs_walkthrough_app_get_started_button_clicked ", this)
            }

            R.id.btn_finish -> {
                Utils.trackEvent("notifs_walkthrough_app_already_setup_button_clicked", this)
                val intent = Intent(this, MainLauncher::class.java)
                intent.action = "com.zaldario.sms.action.VIEW_NOTIFICATIONS"
                startActivity(intent)
                finish()
            }
        }
    }

    private fun setUpNotificationListener() {
        Utils.trackEvent("access_notification_permission_tapped", this)
        // Settings are opened only while access is off. The toast appears only if both settings
        // intents fail. When access is already on, the tap does nothing beyond the tracking call.
        if (!isNotificationListenersEnabled() && !gotoNotificationAccessSetting()) {
            Toast.makeText(this, getString(R.string.access_notification_permission_error), Toast.LENGTH_SHORT).show()
        }
    }


    /** Is Notification Listeners enabled  */
    private fun isNotificationListenersEnabled(): Boolean {
        val pkgName = packageName
        // The value is a colon-separated list of flattened component names. For example,
        // "p.a/.S:p.b/.L" splits into two entries. Only the package part is compared, so any
        // listener component in this package counts as enabled.
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    // Tries the standard listener-settings action first. If no activity handles it, it falls back
    // to an explicit settings component with a fragment extra. It returns true only when one of
    // the startActivity calls did not throw.
    private fun gotoNotificationAccessSetting(): Boolean {
        var success = false
        try {
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            success = true
        } catch (e: ActivityNotFoundException) {
            try {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                val cn = ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings\$NotificationAccessSettingsActivity"
                )
                intent.component = cn
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings")
                startActivity(intent)

                success = true
            } catch (e1: Exception) {
                // When both attempts fail, both exceptions are printed and success stays false,
                // which leads the caller to show the error toast.
                e1.printStackTrace()
                e.printStackTrace()
            }
        }

        return success
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finishActivity()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super.onBackPressed already finishes this activity. finishActivity then also starts
        // MainLauncher, so Back always lands there.
        super.onBackPressed()
        finishActivity()
    }

    private fun finishActivity() {
        startActivity(Intent(this, MainLauncher::class.java))
        finish()
    }
}
