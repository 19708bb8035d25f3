package com.veldaren.rocketl.appusage

import io.reactivex.Observable

interface AppUsageContract {

    interface Data {
        /**
         * The launches summed over the apps of the last fetch.
         */
        var totalAppLaunchCount: Int

        fun fetchUsageStats(beginTime: Long, endTime: Long): Observable<MutableList<AppUsage>>
    }
}
