/*
 * One row's data: the app's label, version, icon, system usage record and launch count.
 */
package com.veldaren.rocketl.appusage

import android.app.usage.UsageStats
import android.graphics.drawable.Drawable

data class AppUsage(
        val appName: String,
        val versionName: String?,
        val icon: Drawable,
        val usageStats: UsageStats,
        val launchCount: Int
)
