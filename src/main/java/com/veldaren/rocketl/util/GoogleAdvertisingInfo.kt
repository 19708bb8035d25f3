/*
 * Exposes the device advertising ID as an Observable. Each subscription runs the blocking
 * AdvertisingIdClient lookup on the io scheduler and emits the id once.
 */
package com.veldaren.rocketl.util

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.veldaren.rocketl.LauncherApp
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

object GoogleAdvertisingInfo {

    val adIdObservable: Observable<String>
        get() = Observable.defer<String> {
            Timber.tag(GoogleAdvertisingInfo::class.java.simpleName)

            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(LauncherApp.application)
            val advertisingId = adInfo.id
            Observable.just(advertisingId)
        }.subscribeOn(Schedulers.io())
}
