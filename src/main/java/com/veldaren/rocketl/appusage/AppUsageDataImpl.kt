/*
 * Builds the usage list for a time window: it queries aggregated usage stats, keeps packages that
 * have a main activity, attaches label, icon, version name and launch count to each, and emits the
 * list sorted by foreground time. totalAppLaunchCount is reset when fetchUsageStats is called but
 * summed only while the Observable runs, so it is meaningful only after the list has been emitted.
 */
package com.veldaren.rocketl.appusage

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import com.veldaren.rocketl.LauncherApp
import io.reactivex.Observable

class AppUsageDataImpl : AppUsageContract.Data {
    override var totalAppLaunchCount = 0

    @Suppress("DEPRECATION", "unchecked_cast")
    override fun fetchUsageStats(beginTime: Long, endTime: Long): Observable<MutableList<AppUsage>> {
        val packageManager = LauncherApp.application.packageManager
        val usageStatsManager = LauncherApp.application.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

        totalAppLaunchCount = 0
        // fromCallable defers the stats query until subscription, so it runs on whichever
        // scheduler the caller subscribes on.
        return Observable.fromCallable {
            usageStatsManager.queryAndAggregateUsageStats(beginTime, endTime).values.toList()
        }
                .flatMap { usageStats ->
                    val appUsage = mutableListOf<AppUsage>()

                    val resolveInfoList = packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN), 0)
                    // A package with several matching activities is stored once, so its stats are
                    // matched only once.
                    val launchableAppPackages = LinkedHashSet<String>()
                    resolveInfoList.map {
                        launchableAppPackages.add(it.activityInfo.packageName)
                    }

                    usageStats.forEach {
                        // only keep apps that have a main activity
                        if (launchableAppPackages.contains(it.packageName)) {
                            // A lookup failure for one package drops just that entry; the rest of
                            // the list is still built.
                            try {
                                val appInfo = packageManager.getApplicationInfo(it.packageName, 0)
                                val packageInfo = packageManager.getPackageInfo(it.packageName, 0)
                                val appName = packageManager.getApplicationLabel(appInfo)
                                val icon = appInfo.loadIcon(packageManager)
                                val versionName = packageInfo.versionName

                                // launch count is a hidden field, read via reflection
                                var launchCount = 0
                                // If the field is absent or not an Int, launchCount stays 0 and
                                // the total is unchanged, but the app is still listed.
                                try {
                                    val mLaunchCountField = it::class.java.getDeclaredField("mLaunchCount")
                                    mLaunchCountField.isAccessible = true
                                    launchCount = mLaunchCountField.get(it) as Int
                                    // The total covers only listed apps, e.g. launches of 3 and 5
                                    // give 8.
                                    totalAppLaunchCount = totalAppLaunchCount.plus(launchCount)
                                } catch (e: Exception) {
                                }

                                appUsage.add(AppUsage(appName.toString(), versionName, icon, it, launchCount))
                            } catch (e: Exception) {
                                // packages that can't be resolved are skipped
                            }
                        }
                    }
                    // sort by time in foreground, longest first
                    if (appUsage.size > 1) appUsage.sortWith(Comparator { o1, o2 -> compareValues(o2.usageStats.totalTimeInForeground, o1.usageStats.totalTimeInForeground) })
                    // The list is emitted once, possibly empty when no package matches.
                    Observable.just(appUsage)
                }
    }
}
