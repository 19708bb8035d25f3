/*
 * Lists the chat fonts in a RecyclerView and tracks two of them: appliedFont, shown with a check,
 * and mayApplyFont, the row highlighted with selected colours. Both start as the font passed in. A
 * tap on a row changes only the pending font, rebinds every row, previews the font in
 * CustomizeThemeActivity and then asks the activity to show or hide its save bar.
 * confirmMayApplyFont later copies the pending font into appliedFont.
 */
package com.veldaren.rocketl.customcontent.sms.customizetheme

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.zaldario.sms.R

/**
 * The chat fonts, each named in its own face. A tap makes the font pending (mayApplyFont);
 * applying confirms it.
 */
class FontSelectionAdapter(
    private val customizeThemeActivity: CustomizeThemeActivity,
    private val fonts: List<CustomThemeUtility.Companion.Font>,
    currentFont: CustomThemeUtility.Companion.Font
) : RecyclerView.Adapter<FontSelectionAdapter.FontHolder>() {

    /**
     * Read on every bind, so premium marks disappear on the next rebind once the purchase is made.
     */
    private val settingsItemPresenter = SettingsItemPresenter.getInstance(LauncherApp.application)

    var appliedFont: CustomThemeUtility.Companion.Font = currentFont
        private set

    var mayApplyFont: CustomThemeUtility.Companion.Font = currentFont
        private set

    /**
     * Computed from mayApplyFont on each read, so it follows the latest tap.
     */
    val isMayApplyFontPremium: Boolean
        get() = mayApplyFont.isPremium

    fun confirmMayApplyFont() {
        appliedFont = mayApplyFont
        // All rows are rebound so the check leaves the old font and the newly applied font loses
        // its premium mark.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontHolder {
        return FontHolder(parent.inflate(R.layout.item_font_selector, false))
    }

    override fun getItemCount(): Int = fonts.size

    override fun onBindViewHolder(holder: FontHolder, position: Int) {
        holder.bind(fonts[position])
    }

    inner class FontHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.font_option_name)
        private val checkIcon: ImageView = view.findViewById(R.id.check_icon)
        private val premiumIcon: ImageView = view.findViewById(R.id.premium_icon)

        fun bind(font: CustomThemeUtility.Companion.Font) {
            nameView.text = font.fontName
            nameView.typeface = ResourcesCompat.getFont(view.context, font.fontId)
            // Fonts are compared with ==, so the Font type's equality decides which row counts as
            // pending or applied.
            val pending = font == mayApplyFont
            view.backgroundTintList = ContextCompat.getColorStateList(view.context,
                if (pending) R.color.cs_elem_selected else R.color.cs_elem_selector)
            nameView.setTextColor(ContextCompat.getColor(view.context, if (pending) R.color.cs_white else R.color.cs_black))
            checkIcon.visibility = if (font == appliedFont) View.VISIBLE else View.GONE
            // A premium font whose purchase is missing shows the mark unless it is already
            // applied; e.g. a premium font applied earlier shows the check and no mark.
            premiumIcon.visibility = if (font.isPremium && !settingsItemPresenter.isIapPurchased && font != appliedFont) View.VISIBLE else View.GONE
            view.setOnClickListener {
                mayApplyFont = font
                // The whole list is rebound because the previously pending row must lose its
                // highlight as well.
                notifyDataSetChanged()
                customizeThemeActivity.setPreviewTextFont(font)
                // Runs after mayApplyFont is set, so the activity sees the new pending font when
                // deciding on the save bar.
                customizeThemeActivity.showOrHideSaveBar()
            }
        }
    }
}
