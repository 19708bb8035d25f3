/*
 * Shows up to four AccessCategory entries as a grid or list of app tiles. Each tile gets its icon
 * and label from the PackageManager, looked up by the entry's packageName. Tapping a tile starts
 * that package's launch activity and then passes the tapped view to the optional listener.
 * onBindViewHolder stores each row's position in the item view's tag, and the click handler reads
 * it back to find the entry.
 */
package com.veldaren.rocketl.views.adfeed.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.access.domain.AccessCategory

class CategoryFolderAdapter(val context: Context, list: ArrayList<AccessCategory>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter keeps this reference without copying it, and positions index into it directly.
     */
    private val dataList: List<AccessCategory> = list
    private var onItemClickListener: View.OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_category_folder, parent, false)
        return DateViewHolder(view)
    }

    // Shows at most four apps
    override fun getItemCount(): Int = if(dataList.size <= 4) dataList.size else 4
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DateViewHolder) {
            Glide.with(context)
                    .load(context.packageManager.getApplicationIcon(dataList[position].packageName))
                    .into(holder.iconIv)
            // Any lookup failure sets the label to empty, so a recycled view never keeps the
            // previous row's label.
            holder.appNameTv.text = try {
                context.packageManager.getPackageInfo(dataList[position].packageName, 0).applicationInfo
                        .loadLabel(context.packageManager)
            } catch (e: Exception) {
                ""
            }
        }
        // The position is read back in the click handler
        holder.itemView.tag = position
    }

    /**
     * The listener runs only after a launch activity was started, never for packages without one.
     */
    fun setOnItemClickListener(onClickListener: View.OnClickListener) {
        onItemClickListener = onClickListener
    }

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val iconIv: ImageView = itemView.findViewById(com.veldaren.rocketl.R.id.iv_app_icon)
        val appNameTv: TextView = itemView.findViewById(com.veldaren.rocketl.R.id.tv_app_name)

        init {
            itemView.setOnClickListener(this)
        }
        override fun onClick(v: View) {
            // Set in onBindViewHolder, so it is the bound row's index into dataList.
            val item = v.tag as Int
            val launchIntent = context.packageManager.getLaunchIntentForPackage(dataList[item].packageName)
            // A null intent ends the click silently, and the listener is not called.
            if (launchIntent != null) {
                try {
                    ContextCompat.startActivity(context, launchIntent, null)
                    if(onItemClickListener != null) {
                        onItemClickListener!!.onClick(v)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

    }
}
