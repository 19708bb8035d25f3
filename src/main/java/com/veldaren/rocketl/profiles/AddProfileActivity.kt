/*
 * Lets the user build a new profile. The name field and the app checklist (AppsAdapter) both write
 * into the shared `profile` object, and each change reruns validateForm, which shows the done
 * button only when the trimmed name is non-empty and at least one app is checked. Pressing done
 * hands the profile to the presenter. When the presenter reports it added, a toast confirms the
 * save and the screen closes; errors are logged and, if they carry a message, shown as a toast.
 * The presenter holds this activity as its view from onStart and loses it in onPause.
 */
package com.veldaren.rocketl.profiles

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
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

class AddProfileActivity : AppCompatActivity(), ProfileView {

    /**
     * AppsAdapter reaches into this field to add and remove package names as boxes are toggled, so
     * it has to stay visible to that class.
     */
    val profile = Profile()
    private val presenter: ProfilePresenterImpl =
        ProfilePresenterImpl(ProfileDataImpl())
    private var adapter: AppsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_profile)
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

    override fun onProfileAdded(profile: Profile) {
        ToastCompat.makeText(this, "Profile \"${profile.mProfileName}\" saved", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onProfilesLoaded(profiles: List<Profile>) {

    }

    override fun onProfileRemoved(profile: Profile) {

    }

    override fun onProfilesError(e: Throwable?) {
        Timber.d(e)
        e?.message?.let {
            ToastCompat.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    fun initView() {
        adapter = AppsAdapter(this)

        with(findViewById<RecyclerView>(LauncherR.id.appRecyclerView)) {
            layoutManager = LinearLayoutManager(this@AddProfileActivity)
            adapter = this@AddProfileActivity.adapter
        }

        findViewById<Toolbar>(LauncherR.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<FloatingActionButton>(LauncherR.id.doneFloatingActionButton).setOnClickListener { saveProfile() }
        findViewById<EditText>(LauncherR.id.profileNameEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Stores the raw text. Trimming happens only inside validateForm, so a name typed
                // as "  Work " passes validation and is saved with its spaces.
                profile.mProfileName = sequence.toString()
                validateForm()
            }
        })

        // Runs once at setup. With an empty name and nothing checked, the done button starts
        // hidden.
        validateForm()
    }

    internal fun validateForm() {
        val validName = profile.mProfileName.trim().isNotEmpty()
        // A null adapter counts as no app checked, which keeps the button hidden.
        val validApp = adapter?.checked?.isNotEmpty() ?: false
        if (validName && validApp) {
            findViewById<FloatingActionButton>(LauncherR.id.doneFloatingActionButton).show()
        } else {
            findViewById<FloatingActionButton>(LauncherR.id.doneFloatingActionButton).hide()
        }
    }

    private fun saveProfile() {
        presenter.addProfile(profile)
    }

}
