/*
 * A data source whose add and remove return the given profile unchanged, deferred until
 * subscription, without storing it. The profile list observable is null.
 */
package com.veldaren.rocketl.profiles

import io.reactivex.Observable

class ProfileDataImpl : ProfileData {
    override val fetchMyProfiles: Observable<MutableList<Profile>?>? = null

    override fun addProfile(profile: Profile): Observable<Profile> {
        return Observable.defer { Observable.just(profile) }
    }

    override fun removeProfile(profile: Profile): Observable<Profile> {
        return Observable.defer { Observable.just(profile) }
    }

}
