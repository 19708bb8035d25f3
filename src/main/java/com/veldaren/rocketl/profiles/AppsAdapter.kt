/*
 * Lists the launcher's installed apps, each with a checkbox. Every toggle is mirrored into two
 * places: the adapter's own `checked` set, which restores box state on rebind, and the host
 * activity's profile package list. After each toggle the adapter asks the activity to re-validate
 * the form, so the done button follows the selection.
 */
package com.veldaren.rocketl.profiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.AppInfo
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.R as LauncherR

class AppsAdapter(private val activity: AddProfileActivity) : RecyclerView.Adapter<AppsAdapter.AppHolder>() {

    private var items: MutableList<AppInfo> = mutableListOf()
    val checked: HashSet<AppInfo> = hashSetOf()

    class AppHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        // Takes the app list held by the application object. The `as` cast throws if the
        // application is not a LauncherApp.
        items = (LauncherApp.application as LauncherApp).appInfoList
    }

    private val inflater = LayoutInflater.from(activity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
        val view = inflater.inflate(R.layout.item_profile_app, parent, false)
        val holder = AppHolder(view)
        // The listener is attached once per holder and reads the holder's current position when it
        // fires, because the same holder is later rebound to other rows.
        holder.itemView.findViewById<CheckBox>(LauncherR.id.appCheckBox).setOnCheckedChangeListener { _, isChecked ->
            val position = holder.adapterPosition
            val appInfo = items[position]
            if (isChecked) {
                checked.add(appInfo)
                activity.profile.addPackage(appInfo.componentName.packageName)
            } else {
                checked.remove(appInfo)
                activity.profile.removePackage(appInfo.componentName.packageName)
            }
            activity.validateForm()
        }
        return holder
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        val appInfo = items[position]
        with(holder.itemView) {
            findViewById<TextView>(LauncherR.id.appNameTextView).text = appInfo.title
            findViewById<ImageView>(LauncherR.id.imageView).setImageBitmap(appInfo.iconBitmap)
            // Restores the box from `checked`. If this changes the box, the listener above fires
            // and re-applies the same add or remove, which leaves both sets unchanged.
            findViewById<CheckBox>(LauncherR.id.appCheckBox).isChecked = checked.contains(appInfo)
        }
    }


}
