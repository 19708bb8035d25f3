/*
 * Shows the saved profiles; tapping a row (handled in MyProfilesAdapter) applies that profile to
 * the launcher and closes the screen. The list is requested from the presenter on every onResume,
 * so it refreshes after returning from AddProfileActivity, which the add button opens. Results
 * arrive through the ProfileView callbacks, which replace the adapter's items and redraw. A
 * deletion confirmed in the adapter's dialog goes through the public presenter, and
 * onProfileRemoved toasts and reloads.
 */
package com.veldaren.rocketl.profiles

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zaldario.sms.R
import com.veldaren.rocketl.R as LauncherR
import me.drakeet.support.toast.ToastCompat
import timber.log.Timber

class MyProfilesActivity : AppCompatActivity(), ProfileView {

    private var adapter: MyProfilesAdapter? = null
    val presenter: ProfilePresenterImpl =
        ProfilePresenterImpl(ProfileDataImpl())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profiles)
        initView()
    }

    override fun onStart() {
        super.onStart()
        presenter.setView(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.setView(null)
    }
    /**
     * Runs after onStart, so the presenter already holds this view when the request is made.
     */
    override fun onResume() {
        super.onResume()
        presenter.getProfiles()
    }

    fun initView() {
        adapter = MyProfilesAdapter(this)
        with(findViewById<RecyclerView>(LauncherR.id.recyclerView)) {
            layoutManager = LinearLayoutManager(this@MyProfilesActivity)
            adapter = this@MyProfilesActivity.adapter
        }
        findViewById<Toolbar>(LauncherR.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<FloatingActionButton>(LauncherR.id.addButton).setOnClickListener {
            startActivity(Intent(this, AddProfileActivity::class.java))
        }
    }

    override fun onProfilesLoaded(profiles: List<Profile>) {
        // setItems only swaps the list reference, so this full redraw is what makes the rows
        // change.
        adapter?.setItems(profiles)
        adapter?.notifyDataSetChanged()
    }

    override fun onProfileAdded(profile: Profile) {

    }

    override fun onProfileRemoved(profile: Profile) {
        ToastCompat.makeText(this, "\"${profile.mProfileName}\" was deleted", Toast.LENGTH_SHORT).show()
        // Reloads instead of dropping the row locally, so the list shows whatever the presenter
        // returns.
        presenter.getProfiles()
    }

    override fun onProfilesError(e: Throwable?) {
        Timber.d(e)
        e?.message?.let {
            ToastCompat.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

}
