/*
 * Shows a hidden settings screen. It copies the version code, version name, pub id, user class and
 * uuid from the core config's app section into a settings fragment. Back finishes the activity
 * when the back stack holds exactly one entry, and otherwise falls back to default handling.
 */
package com.veldaren.rocketl.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.rm.coreconfig.Config
import com.rm.coresettings.ui.fragments.SettingsLauncherConfigFragment
import com.rm.coresettings.ui.fragments.SettingsLauncherConfiguration
import java.util.LinkedHashMap

class HiddenSettings : AppCompatActivity() {
    private val viewCache = LinkedHashMap<Long, Any>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hidden_settings)

        // If the core config or its app section is null, no fragment is added and the layout stays
        // empty.
        val config = LauncherApp.getCoreConfig(this)?.app
        config?.let { it ->
            val configuration = SettingsLauncherConfiguration.Builder()
            // Each value goes through toString(), so a null field would reach the screen as the
            // text "null".
            configuration.setVersionCode(it.versionCode.toString())
            configuration.setVersionName(it.versionName.toString())
            configuration.setPubId(it.pubId.toString())
            configuration.setUserclass(it.userClass.toString())
            configuration.setUuid(it.uuid.toString())

            val settingsFragment = SettingsLauncherConfigFragment.create()
            settingsFragment.setConfiguration(configuration.build())
            // commitAllowingStateLoss lets the replace go through even after state was saved, at
            // the cost of losing it if the activity is restored.
            supportFragmentManager.beginTransaction().replace(R.id.settings_hidden_fragment_container, settingsFragment).commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
