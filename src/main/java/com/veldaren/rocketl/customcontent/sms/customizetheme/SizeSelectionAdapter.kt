/*
 * Shows a list of text sizes, each row drawn at its own font size, and keeps two row holders: the
 * applied size, which carries the check icon, and a pending size picked by tapping. Binding the
 * row whose size is the very object held in currentSelectedSize sets both holders to that row.
 * Each tap restyles the rows, moves the pending holder and asks the activity to refresh its
 * preview and save bar. confirmMayApplySize later makes the pending row the applied one, and the
 * getters fall back to currentSelectedSize until a matching row has been bound.
 */
package com.veldaren.rocketl.customcontent.sms.customizetheme

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.settings.SettingsItemPresenter
import kotlinx.android.synthetic.main.item_size_selector.view.*

class SizeSelectionAdapter(
        private val customizeThemeActivity: CustomizeThemeActivity,
        private val sizes: List<CustomThemeUtility.Companion.Size>,
        var currentSelectedSize: CustomThemeUtility.Companion.Size
) : RecyclerView.Adapter<SizeSelectionAdapter.SizeHolder>() {

    // Read in bindSize: premium sizes get the premium icon only while the purchase flag is false.
    private val settingsItemPresenter = SettingsItemPresenter.getInstance(LauncherApp.application)

    // Both holders stay uninitialized until the row for currentSelectedSize is bound, which is why
    // the getters below test isInitialized.
    lateinit var appliedSizeRef: SizeHolder
    lateinit var mayApplySizeRef: SizeHolder

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SizeHolder {
        val view = parent.inflate(R.layout.item_size_selector, false)
        return SizeHolder(view)
    }

    override fun getItemCount(): Int = sizes.size

    override fun onBindViewHolder(holder: SizeHolder, i: Int) {
        val size = sizes[i]
        holder.bindSize(customizeThemeActivity, size)
    }

    // Returns the size the applied row was bound with, or currentSelectedSize if no such row has
    // been bound yet.
    fun getAppliedSize(): CustomThemeUtility.Companion.Size {
        return if (::appliedSizeRef.isInitialized)
            appliedSizeRef.size!!
        else currentSelectedSize
    }

    fun getMayApplySize(): CustomThemeUtility.Companion.Size {
        return if (::mayApplySizeRef.isInitialized)
            mayApplySizeRef.size!!
        else currentSelectedSize
    }

    // Moves the check icon from the applied row to the pending row, then makes the pending row the
    // applied one. It also stores that row's size in currentSelectedSize so later rebinds mark the
    // same row. If both holders are the same row, the check is hidden and then shown again, so it
    // ends up visible.
    fun confirmMayApplySize() {
        if (::mayApplySizeRef.isInitialized) {
            appliedSizeRef.view.check_icon.visibility = View.GONE
            appliedSizeRef.view.premium_icon.visibility = View.INVISIBLE
            mayApplySizeRef.view.check_icon.visibility = View.VISIBLE
            mayApplySizeRef.view.premium_icon.visibility = View.GONE
            mayApplySizeRef.view.check_icon.background = mayApplySizeRef.view.context.getDrawable(R.drawable.baseline_check_circle_white_24)
            appliedSizeRef = mayApplySizeRef
            currentSelectedSize = mayApplySizeRef.size!!
        }
    }

    // Uses the same fallback as getMayApplySize, reading isPremium from whichever size that
    // returns.
    fun isMayApplySizePremium(): Boolean {
        return if (::mayApplySizeRef.isInitialized) {
            mayApplySizeRef.size!!.isPremium
        } else currentSelectedSize.isPremium
    }

    inner class SizeHolder(v: View) : RecyclerView.ViewHolder(v),
            View.OnClickListener {

        var size: CustomThemeUtility.Companion.Size? = null
            private set
        private var customizeThemeActivity : CustomizeThemeActivity? = null
        val view = v

        init {
            v.setOnClickListener(this)
        }

        fun bindSize(customizeThemeActivity : CustomizeThemeActivity, size: CustomThemeUtility.Companion.Size) {
            this.size = size
            this.customizeThemeActivity = customizeThemeActivity
            setTextAndSize()

            // This is an identity check, so a size that is equal in value but a different object
            // does not count as selected.
            if (this.size === currentSelectedSize) {
                view.check_icon.visibility = View.VISIBLE
                view.premium_icon.visibility = View.GONE
                view.backgroundTintList = ContextCompat.getColorStateList(view.context, R.color.cs_elem_selected)
                view.size_name.setTextColor(ContextCompat.getColorStateList(view.context, R.color.cs_white))
                appliedSizeRef = this
                mayApplySizeRef = this
            } else if (size.isPremium && !settingsItemPresenter.isIapPurchased) {
                view.premium_icon.visibility = View.VISIBLE
            }
        }

        private fun setTextAndSize() {
            view.size_name.text = size!!.sizeName
            // Font sizes are applied in sp, so they scale with the user's font setting.
            view.size_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, size!!.fontSize)

        }

        /**
         * Suppose A is applied and B is pending. Tapping A restores A's selected look and white
         * check, returns B to the plain look, and sets the pending holder back to A. Tapping C
         * instead returns B to the plain look and highlights C. A is also drawn plain but keeps a
         * black check, which still marks it as the applied size.
         */
        override fun onClick(v: View) {
            if (appliedSizeRef == this) {
                // Tapping the applied size again drops any pending selection
                appliedSizeRef.view.backgroundTintList = ContextCompat.getColorStateList(view.context, R.color.cs_elem_selected)
                appliedSizeRef.view.size_name.setTextColor(ContextCompat.getColorStateList(view.context, R.color.cs_white))
                appliedSizeRef.view.check_icon.background = appliedSizeRef.view.context.getDrawable(R.drawable.baseline_check_circle_white_24)
                mayApplySizeRef.view.backgroundTintList = ContextCompat.getColorStateList(view.context, R.color.cs_elem_selector)
                mayApplySizeRef.view.size_name.setTextColor(ContextCompat.getColorStateList(view.context, R.color.black))
                mayApplySizeRef = appliedSizeRef
            } else {
                // This skip keeps the applied row from being drawn plain twice when nothing else
                // is pending.
                if (mayApplySizeRef != appliedSizeRef) {
                    mayApplySizeRef.view.backgroundTintList = ContextCompat.getColorStateList(view.context, R.color.cs_elem_selector)
                    mayApplySizeRef.view.size_name.setTextColor(ContextCompat.getColorStateList(view.context, R.color.black))
                }
                CustomThemeUtility.trackSize(size!!, true)
                mayApplySizeRef = this
                mayApplySizeRef.view.backgroundTintList = ContextCompat.getColorStateList(view.context, R.color.cs_elem_selected)
                mayApplySizeRef.view.size_name.setTextColor(ContextCompat.getColorStateList(view.context, R.color.cs_white) )
                appliedSizeRef.view.backgroundTintList = ContextCompat.getColorStateList(view.context, R.color.cs_elem_selector)
                appliedSizeRef.view.size_name.setTextColor(ContextCompat.getColorStateList(view.context, R.color.black))
                appliedSizeRef.view.check_icon.background = appliedSizeRef.view.context.getDrawable(R.drawable.baseline_check_circle_black_24)
            }
            // Both branches update the preview to the tapped row's size and then let the activity
            // decide whether to show the save bar.
            customizeThemeActivity?.setPreviewTextSize(size!!)
            customizeThemeActivity?.showOrHideSaveBar()
        }
    }
}
