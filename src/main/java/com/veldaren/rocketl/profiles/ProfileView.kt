/*
 * Callbacks through which ProfilePresenterImpl reports added, loaded and removed profiles, or a
 * failure.
 */
package com.veldaren.rocketl.profiles

interface ProfileView {
    fun onProfileAdded(profile: Profile)
    fun onProfilesLoaded(profiles: List<Profile>)
    fun onProfileRemoved(profile: Profile)
    fun onProfilesError(e: Throwable?)
}
