/*
 * Binds profiles to rows that show their names. A tap applies the profile through
 * LauncherAppState, passing null as the second argument, and closes the host activity. A long
 * press asks for confirmation before telling the host's presenter to remove the profile. setItems
 * replaces the list wholesale, and the host must notify changes itself.
 */
package com.veldaren.rocketl.profiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.R as LauncherR

class MyProfilesAdapter(private val context: MyProfilesActivity) :
    RecyclerView.Adapter<MyProfilesAdapter.ProfileHolder>() {

    /**
     * Starts empty, so getItemCount is zero until the first load arrives.
     */
    private var items: List<Profile> = mutableListOf()
    private val inflater = LayoutInflater.from(context)

    class ProfileHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setItems(items: List<Profile>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileHolder {
        val view = inflater.inflate(R.layout.item_launcher_profile, parent, false)
        val holder = ProfileHolder(view)
        // The position is read at click time rather than at creation, because holders are rebound
        // to other rows.
        holder.itemView.setOnClickListener {
            LauncherAppState.getInstance()
                .setProfile(items[holder.adapterPosition], null)
            context.finish()
        }
        holder.itemView.setOnLongClickListener {
            val profile = items[holder.adapterPosition]
            val builder = AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog)
                .setTitle(context.getString(R.string.title_delete_launcher_profile))
            builder.setMessage("Are you sure you want to delete \"${profile.mProfileName}\"?")
            // Only the positive button removes anything; the result comes back through
            // MyProfilesActivity.onProfileRemoved.
            builder.setPositiveButton(R.string.action_yes) { _, _ -> context.presenter.removeProfile(profile) }
                .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog?.dismiss() }
                .show()
        // Returning true consumes the long press, so no ordinary click follows it.
        true}
        return holder
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ProfileHolder, position: Int) {
        val profile = items[position]
        holder.itemView.run {
            findViewById<TextView>(LauncherR.id.profileTextView).text = profile.mProfileName
        }
    }


}
