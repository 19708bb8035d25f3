/*
 * Checks usage access on every resume. With access, the list is shown and the adapter's current
 * range is fetched; without it, a permission panel and a walkthrough dialog appear, and their
 * buttons open the system usage-access screen or finish the activity. Range buttons fetch on the
 * io scheduler. Results come back on the main thread and go into the adapter. The mode button only
 * flips how loaded rows are shown.
 */
package com.veldaren.rocketl.appusage

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.base.RxActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Per-app usage over a chosen range (today, yesterday, 7 or 30 days), by time spent or by
 * launches. Without usage access it explains how to grant it and sends the user to the system
 * screen.
 */
class AppUsageActivity : RxActivity(), AppUsageWalkthruDialog.WalkthruChoiceListener {
    /**
     * Supplies the usage rows and, after each fetch, the launch total that launch mode divides by.
     */
    private val data: AppUsageContract.Data = AppUsageDataImpl()
    private lateinit var adapter: AppUsageAdapter
    private lateinit var summary: TextView
    private lateinit var list: RecyclerView
    private lateinit var permissionContainer: View
    private lateinit var modeButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_usage)
        summary = findViewById<TextView>(R.id.app_usage_summary)!!
        list = findViewById<RecyclerView>(R.id.app_usage_list)!!
        permissionContainer = findViewById<View>(R.id.app_usage_permission_container)!!
        modeButton = findViewById<Button>(R.id.app_usage_mode_btn)!!

        adapter = AppUsageAdapter(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // Each button maps to a day count that rangeOf turns into a window; 1 and 2 are special
        // cases there, not literal 24 and 48 hour spans.
        val ranges = mapOf(R.id.app_usage_range_today to 1L, R.id.app_usage_range_yesterday to 2L,
                R.id.app_usage_range_week to 7L, R.id.app_usage_range_month to 30L)
        for ((id, days) in ranges) {
            findViewById<View>(id)!!.setOnClickListener { loadUsage(days) }
        }
        modeButton.setOnClickListener {
            // Switching mode only rebinds the rows already loaded; nothing is fetched again.
            adapter.hoursSpent = !adapter.hoursSpent
            updateModeButton()
            adapter.notifyDataSetChanged()
        }
        findViewById<Button>(R.id.app_usage_grant_btn)!!.setOnClickListener { onOpenSettingsClicked() }
        updateModeButton()
    }

    override fun onResume() {
        super.onResume()
        if (hasUsageAccess()) {
            permissionContainer.visibility = View.GONE
            list.visibility = View.VISIBLE
            // Reloading on each resume picks up a grant just made in the system screen.
            loadUsage(adapter.rangeInDays)
        } else {
            permissionContainer.visibility = View.VISIBLE
            list.visibility = View.GONE
            // The tag check stops a second walkthrough stacking on one that is still showing, such
            // as one restored after rotation.
            if (supportFragmentManager.findFragmentByTag(WALKTHRU_TAG) == null) {
                AppUsageWalkthruDialog().show(supportFragmentManager, WALKTHRU_TAG)
            }
        }
    }

    private fun hasUsageAccess(): Boolean {
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as access,
        // so any other mode shows the permission panel.
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }

    private fun loadUsage(days: Long) {
        val (begin, end) = rangeOf(days)
        addDisposable(data.fetchUsageStats(begin, end)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ usage ->
                    adapter.rangeInDays = days
                    // The range is stored only on success, so after an error a later resume
                    // reloads the previous range. The launch total is read here because it belongs
                    // to the fetch that just finished.
                    adapter.totalLaunchesCount = data.totalAppLaunchCount
                    adapter.items = usage
                    summary.text = getString(R.string.app_usage_summary, usage.size, adapter.humanReadableRange(days)).trim()
                }, { error ->
                    Timber.e(error, "Unable to read app usage")
                    // On failure the list keeps its previous rows; only the summary changes.
                    summary.setText(R.string.app_usage_error)
                }))
    }

    /**
     * Today runs from midnight to now, yesterday is the whole previous day, other ranges end now.
     */
    private fun rangeOf(days: Long): Pair<Long, Long> {
        val now = System.currentTimeMillis()
        val midnight = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // At 15:00 on a Wednesday, 1 gives Wednesday 00:00 to 15:00, 2 gives Tuesday 00:00 to
        // Wednesday 00:00, and 7 gives the previous Wednesday 15:00 to now.
        return when (days) {
            1L -> midnight to now
            2L -> midnight - TimeUnit.DAYS.toMillis(1) to midnight
            else -> now - TimeUnit.DAYS.toMillis(days) to now
        }
    }

    private fun updateModeButton() {
        // The label names the mode a tap switches to, not the one shown.
        modeButton.setText(if (adapter.hoursSpent) R.string.app_usage_show_launches else R.string.app_usage_show_time)
    }

    override fun onWalkthruDismissed() {
    }

    override fun onOpenSettingsClicked() {
        startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }

    /**
     * Declining leaves the screen, which has nothing to show without usage access.
     */
    override fun onCancelClicked() {
        finish()
    }

    companion object {
        private const val WALKTHRU_TAG = "app_usage_walkthru"
    }
}
