/*
 * Connects a ProfileView to a ProfileData source through Rx subscriptions that stop when the view
 * is cleared. Successful adds and removes update a process-wide list before the view is notified.
 * When the source returns no fetch observable, that list is what gets loaded.
 */
package com.veldaren.rocketl.profiles

import com.veldaren.rocketl.base.RxPresenter
import io.reactivex.Observable

/**
 * Adds, removes and lists the launcher profiles. A data source that stores none leaves them to
 * this process's list, shared by every screen's presenter.
 */
class ProfilePresenterImpl(private val data: ProfileData) : RxPresenter() {

    private var view: ProfileView? = null

    fun setView(view: ProfileView?) {
        this.view = view
        // Clearing the view disposes the pending subscriptions, so no callbacks reach a closed
        // screen.
        if (view == null) {
            dispose()
        }
    }

    fun addProfile(profile: Profile) {
        addDisposable(data.addProfile(profile).subscribe({ added ->
            synchronized(profiles) { profiles.add(added) }
            view?.onProfileAdded(added)
        }, { view?.onProfilesError(it) }))
    }

    fun removeProfile(profile: Profile) {
        addDisposable(data.removeProfile(profile).subscribe({ removed ->
            synchronized(profiles) { profiles.remove(removed) }
            view?.onProfileRemoved(removed)
        }, { view?.onProfilesError(it) }))
    }

    fun getProfiles() {
        val source: Observable<MutableList<Profile>?> = data.fetchMyProfiles
            ?: Observable.fromCallable { synchronized(profiles) { profiles.toMutableList() } }
        addDisposable(source.subscribe({ loaded ->
            view?.onProfilesLoaded(loaded ?: emptyList())
        }, { view?.onProfilesError(it) }))
    }

    companion object {
        /**
         * Lives in the companion, so it lasts as long as the process.
         */
        private val profiles = mutableListOf<Profile>()
    }
}
