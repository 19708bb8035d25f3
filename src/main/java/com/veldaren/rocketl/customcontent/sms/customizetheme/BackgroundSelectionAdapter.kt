/*
 * Shows backgrounds as swatches and tracks two marks in companion fields shared by every adapter
 * instance: the holder last tapped (pending) and the holder of the applied background.
 * Constructing an adapter clears both marks, and binding the holder of the current background sets
 * them. A tap moves the pending mark and notifies the activity, and confirming copies pending to
 * applied. Marks are redrawn per holder through updateMarks instead of rebinding the grid.
 */
package com.veldaren.rocketl.customcontent.sms.customizetheme

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.zaldario.sms.R

/**
 * One grid of backgrounds. The free and the premium grid share one selection: the pending and the
 * applied holder are kept in the companion.
 */
class BackgroundSelectionAdapter(
    private val customizeThemeActivity: CustomizeThemeActivity,
    private val backgrounds: List<CustomThemeUtility.Companion.Background>
) : RecyclerView.Adapter<BackgroundSelectionAdapter.BackgroundHolder>() {

    private val settingsItemPresenter = SettingsItemPresenter.getInstance(LauncherApp.application)

    init {
        // Cleared here so the first bind of the current background can set both marks again.
        mayApplyBackgroundRef = null
        appliedBackgroundRef = null
    }

    val mayApplyBackground: CustomThemeUtility.Companion.Background
        get() = mayApplyBackgroundRef?.background ?: CustomThemeUtility.Companion.currentBackground

    val appliedBackground: CustomThemeUtility.Companion.Background?
        get() = appliedBackgroundRef?.background ?: CustomThemeUtility.Companion.currentBackground

    val isMayApplyBackgroundPremium: Boolean
        get() = mayApplyBackground.isPremium

    fun confirmMayApplyBackground() {
        // Keeps the old applied holder so its check can be redrawn after the swap.
        val previous = appliedBackgroundRef
        appliedBackgroundRef = mayApplyBackgroundRef
        previous?.updateMarks()
        // If nothing was pending, applied becomes null and the getters fall back to the stored
        // current background.
        appliedBackgroundRef?.updateMarks()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundHolder {
        return BackgroundHolder(parent.inflate(R.layout.item_background_selector, false))
    }

    override fun getItemCount(): Int = backgrounds.size

    override fun onBindViewHolder(holder: BackgroundHolder, position: Int) {
        holder.bind(backgrounds[position])
    }

    inner class BackgroundHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        var background: CustomThemeUtility.Companion.Background? = null
            private set
        private val swatch: ImageView = view.findViewById(R.id.background_swatch)
        private val checkIcon: ImageView = view.findViewById(R.id.check_icon)
        private val premiumIcon: ImageView = view.findViewById(R.id.premium_icon)

        fun bind(item: CustomThemeUtility.Companion.Background) {
            background = item
            // Compares by identity with the enum constant. Only the first holder bound for the
            // current background sets the marks, and only while none is applied.
            if (item === CustomThemeUtility.Companion.currentBackground && appliedBackgroundRef == null) {
                appliedBackgroundRef = this
                mayApplyBackgroundRef = this
            }
            if (item.backgroundType == "color_type") {
                val drawable = GradientDrawable()
                // GradientDrawable takes the radius and stroke width in pixels.
                drawable.cornerRadius = 12f
                // For "color_type" the background value is a colour resource id; image types go to
                // the image loader, cropped to fill.
                drawable.setColor(ContextCompat.getColor(view.context, item.background as Int))
                drawable.setStroke(2, ContextCompat.getColor(view.context, R.color.cs_elem_selector))
                swatch.setImageDrawable(drawable)
            } else {
                Glide.with(swatch).load(item.background).centerCrop().into(swatch)
            }
            updateMarks()
            view.setOnClickListener {
                val previous = mayApplyBackgroundRef
                mayApplyBackgroundRef = this
                // Redraws the old pending holder, the applied holder and this one, so both old and
                // new marks stay correct without a full rebind.
                previous?.updateMarks()
                appliedBackgroundRef?.updateMarks()
                updateMarks()
                customizeThemeActivity.setPreviewBackground(item)
                customizeThemeActivity.showOrHideSaveBar()
            }
        }

        fun updateMarks() {
            val item = background ?: return
            val applied = appliedBackgroundRef?.background ?: CustomThemeUtility.Companion.currentBackground
            val pending = mayApplyBackgroundRef?.background ?: applied
            // The check shows on both applied and pending: black for applied, white for pending
            // only. For example, after tapping SKY while WHITE is applied, WHITE shows black and
            // SKY shows white.
            checkIcon.visibility = if (item === applied || item === pending) View.VISIBLE else View.GONE
            checkIcon.setImageResource(if (item === applied) R.drawable.baseline_check_circle_black_24 else R.drawable.baseline_check_circle_white_24)
            // The premium badge is hidden once the purchase is made, and on the applied
            // background.
            premiumIcon.visibility = if (item.isPremium && !settingsItemPresenter.isIapPurchased && item !== applied) View.VISIBLE else View.GONE
        }
    }

    companion object {
        var mayApplyBackgroundRef: BackgroundSelectionAdapter.BackgroundHolder? = null
        var appliedBackgroundRef: BackgroundSelectionAdapter.BackgroundHolder? = null
    }
}
