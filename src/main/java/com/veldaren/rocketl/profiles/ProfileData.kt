package com.veldaren.rocketl.profiles

import io.reactivex.Observable

interface ProfileData {
    /**
     * The stored profiles, or null when the source keeps none.
     */
    val fetchMyProfiles: Observable<MutableList<Profile>?>?

    fun addProfile(profile: Profile): Observable<Profile>

    fun removeProfile(profile: Profile): Observable<Profile>
}
