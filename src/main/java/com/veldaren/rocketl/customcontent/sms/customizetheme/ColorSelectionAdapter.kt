/*
 * Holds the applied and the pending colour for one list of swatches, both starting at the colour
 * passed in. Binding draws each swatch as an oval, with a thicker stroke when pending. It adds a
 * check for applied (black) or pending (white), and a premium badge unless the purchase is made or
 * the colour is applied. A tap and a confirmation both change state and then rebind every item.
 */
package com.veldaren.rocketl.customcontent.sms.customizetheme

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.zaldario.sms.R

/**
 * Colour swatches of one bubble side. A tap makes the colour pending (mayApplyColor); applying
 * confirms it.
 */
class ColorSelectionAdapter(
    private val customizeThemeActivity: CustomizeThemeActivity,
    private val colors: List<CustomThemeUtility.Companion.Color>,
    currentColor: CustomThemeUtility.Companion.Color
) : RecyclerView.Adapter<ColorSelectionAdapter.ColorHolder>() {

    private val settingsItemPresenter = SettingsItemPresenter.getInstance(LauncherApp.application)

    var appliedColor: CustomThemeUtility.Companion.Color = currentColor
        private set

    var mayApplyColor: CustomThemeUtility.Companion.Color = currentColor
        private set

    val isMayApplyColorPremium: Boolean
        get() = mayApplyColor.isPremium

    fun confirmMayApplyColor() {
        appliedColor = mayApplyColor
        // Rebinding everything is needed so the previously applied item loses its black check.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
        return ColorHolder(parent.inflate(R.layout.item_color_selector, false))
    }

    override fun getItemCount(): Int = colors.size

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        holder.bind(colors[position])
    }

    inner class ColorHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val swatch: View = view.findViewById(R.id.color_swatch)
        private val checkIcon: ImageView = view.findViewById(R.id.check_icon)
        private val premiumIcon: ImageView = view.findViewById(R.id.premium_icon)

        fun bind(color: CustomThemeUtility.Companion.Color) {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(ContextCompat.getColor(view.context, color.colorId))
            // A stroke of 6 pixels marks the pending swatch, against 2 for the rest; the
            // comparison is on enum constants.
            drawable.setStroke(if (color == mayApplyColor) 6 else 2, ContextCompat.getColor(view.context, R.color.cs_elem_selected))
            swatch.background = drawable
            checkIcon.visibility = if (color == appliedColor || color == mayApplyColor) View.VISIBLE else View.GONE
            checkIcon.setImageResource(if (color == appliedColor) R.drawable.baseline_check_circle_black_24 else R.drawable.baseline_check_circle_white_24)
            // For example, SENT_YELLOW is premium: without the purchase it shows the badge until
            // it becomes the applied colour.
            premiumIcon.visibility = if (color.isPremium && !settingsItemPresenter.isIapPurchased && color != appliedColor) View.VISIBLE else View.GONE
            view.setOnClickListener {
                // Tapping the applied colour again makes pending equal to applied; the activity
                // decides what the save bar shows.
                mayApplyColor = color
                notifyDataSetChanged()
                customizeThemeActivity.setPreviewTextColor(color)
                customizeThemeActivity.showOrHideSaveBar()
            }
        }
    }
}
