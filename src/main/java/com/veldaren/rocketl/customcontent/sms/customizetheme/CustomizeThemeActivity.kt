/*
 * Lets the user choose sent and received text colors, a font, a text size and a background for
 * message bubbles, shows each choice in a live preview, and commits the choices. onCreate builds
 * one GridLayoutManager and adapter per option list from the CustomThemeUtility enums. Each
 * adapter is seeded with the applied value held in CustomThemeUtility's companion and is handed
 * this activity, while the preview setters and showOrHideSaveBar stay public. applyChanges copies
 * every adapter's pending pick into the companion, saves it and rebuilds the adapters, or opens
 * IapActivity when a premium pick has no purchase. A gallery image can replace the preset
 * background through the permission and activity-result callbacks, and its path is kept in the
 * companion's lastLocalBackgroundResource.
 */
package com.veldaren.rocketl.customcontent.sms.customizetheme

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.iap.IAPOrigin
import com.veldaren.rocketl.iap.IapActivity
import com.veldaren.rocketl.settings.SettingsItemPresenter
import kotlinx.android.synthetic.main.activity_customize_theme.*
import java.io.File

/**
 * Request code passed to startActivityForResult in pickImage; onActivityResult acts only on
 * results carrying this code.
 */
private const val PICK_IMAGE_REQUEST = 1000
/**
 * Request code for the storage permission prompt; onRequestPermissionsResult ignores any other
 * code.
 */
private const val REQUEST_PICK_IMAGE_PERM = 1001

class CustomizeThemeActivity : AppCompatActivity() {

    /**
     * Created in onCreate and created again after each successful applyChanges; it handles saving
     * and removing the gallery image and writing the applied theme.
     */
    private lateinit var customThemeUtility: CustomThemeUtility

    /**
     * These six lists are filled once per setupDataContainers call and keep the enum declaration
     * order, so grid positions follow that order.
     */
    private lateinit var sentColors: List<CustomThemeUtility.Companion.Color>
    private lateinit var receivedColors: List<CustomThemeUtility.Companion.Color>
    private lateinit var fonts: List<CustomThemeUtility.Companion.Font>
    private lateinit var sizes: List<CustomThemeUtility.Companion.Size>
    private lateinit var freeBackgrounds: List<CustomThemeUtility.Companion.Background>
    private lateinit var premiumBackgrounds: List<CustomThemeUtility.Companion.Background>

    /**
     * Each option grid gets its own layout manager, because a RecyclerView cannot share one;
     * resetChanges replaces all of them.
     */
    private lateinit var sentGridLayoutManager: GridLayoutManager
    private lateinit var receivedGridLayoutManager: GridLayoutManager
    private lateinit var fontGridLayoutManager: GridLayoutManager
    private lateinit var sizeGridLayoutManager: GridLayoutManager
    private lateinit var freeBackgroundLayoutManager: GridLayoutManager
    private lateinit var premiumBackgroundLayoutManager: GridLayoutManager

    /**
     * Each adapter holds a pending pick (mayApply…) and an applied pick; the activity compares and
     * commits these in showOrHideSaveBar and applyChanges.
     */
    private lateinit var sentColorSelectionAdapter: ColorSelectionAdapter
    private lateinit var receivedColorSelectionAdapter: ColorSelectionAdapter
    private lateinit var fontSelectionAdapter: FontSelectionAdapter
    private lateinit var sizeSelectionAdapter: SizeSelectionAdapter
    private lateinit var freeBackgroundSelectionAdapter: BackgroundSelectionAdapter
    private lateinit var premiumBackgroundSelectionAdapter: BackgroundSelectionAdapter

    /**
     * Set after onResume has auto-applied once following a purchase, so later resumes of the same
     * instance do not apply again.
     */
    private var appliedPreviously = false

    /**
     * Tracks whether the preview fills the screen; togglePreview flips it and onResume collapses
     * the preview when it is set.
     */
    private var previewExpanded = false

    /**
     * Queried in applyChanges and onResume to learn whether the in-app purchase is owned.
     */
    private val settingsItemPresenter = SettingsItemPresenter.getInstance(LauncherApp.application)


    // region initialization
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customize_theme)

        // The toolbar back button reuses the normal back handling, so it leaves the screen without
        // applying pending picks.
        toolbar_back.setOnClickListener { onBackPressed() }

        customThemeUtility = CustomThemeUtility(this)

        // Order matters: the option lists must exist before the recycler setups read them, and the
        // adapters must exist before any later showOrHideSaveBar call reads their pending picks.
        setupDataContainers()
        setupColorSelectionRecyclerView()
        setupFontSelectionRecyclerView()
        setupSizeSelectionRecyclerView()
        setupBackgroundSelectionRecyclerView()

        // Draws the applied theme into the preview and the swatches, so the screen opens showing
        // what is already saved.
        setupPreview()
    }

    private fun setupDataContainers() {
        // Colors are split by their colorType string; a color whose type is neither of the two
        // strings appears in no grid.
        sentColors = CustomThemeUtility.Companion.Color.values().filter { it.colorType == "sent_color_type" }
        receivedColors = CustomThemeUtility.Companion.Color.values().filter { it.colorType == "received_color_type" }
        fonts = CustomThemeUtility.Companion.Font.values().toList()
        sizes = CustomThemeUtility.Companion.Size.values().toList()
        // The free and premium grids together hold every Background value, and each value sits in
        // exactly one of them.
        freeBackgrounds = CustomThemeUtility.Companion.Background.values().filter { it.isPremium.not() }
        premiumBackgrounds = CustomThemeUtility.Companion.Background.values().filter { it.isPremium }
    }

    private fun setupColorSelectionRecyclerView() {
        // Five columns for color swatches; the sent and received grids are built the same way,
        // each seeded with its own applied color.
        sentGridLayoutManager = GridLayoutManager(this, 5)
        sent_color_selection_recycler_view.layoutManager = sentGridLayoutManager
        sentColorSelectionAdapter = ColorSelectionAdapter(this, sentColors, CustomThemeUtility.Companion.currentSentTextColor)
        sent_color_selection_recycler_view.adapter = sentColorSelectionAdapter
        receivedGridLayoutManager = GridLayoutManager(this, 5)
        received_color_selection_recycler_view.layoutManager = receivedGridLayoutManager
        receivedColorSelectionAdapter =
            ColorSelectionAdapter(this, receivedColors, CustomThemeUtility.Companion.currentReceivedTextColor)
        received_color_selection_recycler_view.adapter = receivedColorSelectionAdapter
    }

    private fun setupFontSelectionRecyclerView() {
        // Three columns for fonts; the adapter starts from the applied font.
        fontGridLayoutManager = GridLayoutManager(this, 3)
        font_selection_recycler_view.layoutManager = fontGridLayoutManager
        fontSelectionAdapter = FontSelectionAdapter(this, fonts, CustomThemeUtility.Companion.currentFont)
        font_selection_recycler_view.adapter = fontSelectionAdapter
    }

    private fun setupSizeSelectionRecyclerView() {
        // Two columns for sizes, seeded with the applied size.
        sizeGridLayoutManager = GridLayoutManager(this, 2)
        size_selection_recycler_view.layoutManager = sizeGridLayoutManager
        sizeSelectionAdapter = SizeSelectionAdapter(this, sizes, CustomThemeUtility.Companion.currentSize)
        size_selection_recycler_view.adapter = sizeSelectionAdapter
    }

    private fun setupBackgroundSelectionRecyclerView() {
        // Both background grids use three columns; unlike the other adapters, these get no
        // starting value here.
        freeBackgroundLayoutManager = GridLayoutManager(this, 3)
        free_backgrounds_recycler_view.layoutManager = freeBackgroundLayoutManager
        freeBackgroundSelectionAdapter = BackgroundSelectionAdapter(this, freeBackgrounds)
        free_backgrounds_recycler_view.adapter = freeBackgroundSelectionAdapter
        premiumBackgroundLayoutManager = GridLayoutManager(this, 3)
        premium_backgrounds_recycler_view.layoutManager = premiumBackgroundLayoutManager
        premiumBackgroundSelectionAdapter = BackgroundSelectionAdapter(this, premiumBackgrounds)
        premium_backgrounds_recycler_view.adapter = premiumBackgroundSelectionAdapter
    }

    private fun setupPreview() {
        // Both swatches and both preview bubbles are set from the applied colors, then the font,
        // size and background previews follow.
        setColorWithStroke(CustomThemeUtility.Companion.currentSentTextColor, color_selection_preview_sent)
        setColorWithStroke(CustomThemeUtility.Companion.currentReceivedTextColor, color_selection_preview_received)
        // setPreviewTextColor chooses its bubble by colorType, so these two calls color the sent
        // and the received bubble in turn.
        setPreviewTextColor(CustomThemeUtility.Companion.currentSentTextColor)
        setPreviewTextColor(CustomThemeUtility.Companion.currentReceivedTextColor)
        setAppliedColorsPreview(CustomThemeUtility.Companion.currentSentTextColor)
        setAppliedColorsPreview(CustomThemeUtility.Companion.currentReceivedTextColor)
        setPreviewTextFont(CustomThemeUtility.Companion.currentFont)
        setAppliedFontPreview(CustomThemeUtility.Companion.currentFont)
        setPreviewTextSize(CustomThemeUtility.Companion.currentSize)
        setAppliedSizePreview(CustomThemeUtility.Companion.currentSize)
        setPreviewBackground(CustomThemeUtility.Companion.currentBackground)
    }
    // endregion
    // region Toolbar options
    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        // Handles the action-bar home button the same way as the custom toolbar back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    // endregion
    // region preview customization
    fun setPreviewTextColor(color: CustomThemeUtility.Companion.Color) {
        // Resolves the color resource to a single-color state list; a color of any type other than
        // the received type colors the sent bubble.
        var stateList = ColorStateList.valueOf(ContextCompat.getColor(this, color.colorId))
        if(color.colorType == "received_color_type") {
            message_preview_received.setTextColor(stateList)
        } else {
            message_preview_sent.setTextColor(stateList)
        }
    }

    private fun setAppliedColorsPreview(color: CustomThemeUtility.Companion.Color) {
        // Defaults to the sent swatch and switches to the received one only for the received color
        // type, then paints it with the white-outline rule in setColorWithStroke.
        var colorSelectionPreview = color_selection_preview_sent
        if(color.colorType == "received_color_type") {
            colorSelectionPreview = color_selection_preview_received
        }
        setColorWithStroke(color, colorSelectionPreview)
    }

    fun setPreviewTextFont(font: CustomThemeUtility.Companion.Font) {
        // One typeface is applied to both bubbles, so the font choice never differs between sent
        // and received messages.
        val fontFamily = ResourcesCompat.getFont(this, font.fontId)
        message_preview_sent.typeface = fontFamily
        message_preview_received.typeface = fontFamily
    }

    private fun setAppliedFontPreview(font: CustomThemeUtility.Companion.Font) {
        // The font's name is drawn in that font, so the label shows the typeface itself.
        font_name.text = font.fontName
        val fontFamily = ResourcesCompat.getFont(this, font.fontId)
        font_name.typeface = fontFamily
    }

    fun setPreviewTextSize(size: CustomThemeUtility.Companion.Size) {
        // Size values are read as dp, so both bubbles scale together with the screen density.
        message_preview_sent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.fontSize)
        message_preview_received.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.fontSize)
    }

    private fun setAppliedSizePreview(size: CustomThemeUtility.Companion.Size) {
        // The size label is shown at the size it names, using the same dp unit as the bubbles.
        size_name.text = size.sizeName
        size_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.fontSize)
    }

    fun setPreviewBackground(background: CustomThemeUtility.Companion.Background, fromGallery: Boolean = false) {
       // Because the first test requires a local background, the inner test for "unknown" is
       // always false; the whole condition reduces to: a gallery image is stored, the given
       // background equals the applied one, and fromGallery is false. Example: with a stored
       // image, passing the applied background with fromGallery false shows the gallery image,
       // while passing any other background falls through to the preset branch.
       if(CustomThemeUtility.Companion.currentLocalBackground != "unknown" && ((CustomThemeUtility.Companion.currentLocalBackground == "unknown" || CustomThemeUtility.Companion.currentBackground == background) && (CustomThemeUtility.Companion.currentBackground != background || !fromGallery))){
           loadLocalImage(CustomThemeUtility.Companion.lastLocalBackgroundResource)
           // The label offers to replace the image, because one is already showing.
           image_picker_label.text = "Update from your gallery"
       } else {
           // Color backgrounds hold an Int color resource, while other backgrounds are loaded
           // through Glide, and the image branches in the toggle methods cast that value to
           // String.
           if (background.backgroundType == "color_type") {
               // A fresh round drawable is set before it is tinted, because
               // GradientDrawable.setColor changes the drawable in place; the cast on the next
               // line needs bg_round_white to inflate as a GradientDrawable.
               preview_background_color.background = getDrawable(R.drawable.bg_round_white)
               (preview_background_color.background as GradientDrawable).setColor(
                   ContextCompat.getColorStateList(
                       this,
                       background.background as Int
                   )
               )
               // The expand button is tinted white on colored backgrounds and black on the white
               // one, so it stays visible against the preview.
               if (background.background != R.color.cs_white) {
                   expand_preview.backgroundTintList = ContextCompat.getColorStateList(
                       this,
                       R.color.white
                   )
               } else {
                   expand_preview.backgroundTintList = ContextCompat.getColorStateList(
                       this,
                       R.color.black
                   )
               }
           } else {
               // Image backgrounds always get a white expand button.
               expand_preview.backgroundTintList = ContextCompat.getColorStateList(this, R.color.white)
               // Decoded at no more than 500 by 200 px, center-cropped and rounded by 12 px; the
               // result replaces the preview background only when loading succeeds, and a failed
               // load leaves the old background in place.
               Glide.with(this).load(background.background)
                   .override(500, 200)
                   .diskCacheStrategy(DiskCacheStrategy.ALL)
                   .transform(
                       CenterCrop(),
                       RoundedCorners(12)
                   ) // radius in px
                   .into(object : CustomTarget<Drawable>() {
                       override fun onResourceReady(
                           resource: Drawable,
                           transition: Transition<in Drawable>?
                       ) {
                           preview_background_color.background = resource
                       }
                       override fun onLoadCleared(drawable: Drawable?) {}
                   })
           }
       }
    }

    fun togglePreview(view: View) {
        // Each call flips between the full-screen and collapsed layouts, and the flag is updated
        // after the layout change.
        if(previewExpanded) {
            togglePreviewOff()
            previewExpanded = false
        } else {
            togglePreviewOn()
            previewExpanded = true
        }
    }

    private fun togglePreviewOn() {
        // The preview fills the screen below the toolbar: the top margin equals the toolbar's
        // measured height, so the toolbar is not covered.
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.setMargins(0, titleToolbar.height, 0, 0)
        preview_changes.layoutParams = layoutParams
        // The background is reset to a plain round drawable before any image loads, so a color
        // background is shown as this white drawable while expanded.
        preview_background_color.background = getDrawable(R.drawable.bg_round_white)
        preview_background_color.layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        theme_options.visibility = View.GONE
        // The stored gallery image is reloaded at full size only when the pending background is
        // the applied one; otherwise a pending image background is reloaded without the 500x200
        // limit.
        if(CustomThemeUtility.Companion.currentLocalBackground != "unknown" && BackgroundSelectionAdapter.Companion.mayApplyBackgroundRef == BackgroundSelectionAdapter.Companion.appliedBackgroundRef) {
            loadLocalFullImage(CustomThemeUtility.Companion.lastLocalBackgroundResource)
        } else {
            if(BackgroundSelectionAdapter.Companion.mayApplyBackgroundRef?.background?.backgroundType == "image_type") {
                Glide.with(this).load(BackgroundSelectionAdapter.Companion.mayApplyBackgroundRef?.background?.background as String)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(12)
                    ) // radius in px
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            preview_background_color.background = resource
                        }
                        override fun onLoadCleared(drawable: Drawable?) {}
                    })
            }
        }

    }

    private fun togglePreviewOff() {
        // Restores the collapsed layout: the preview height goes back to 210dp converted to pixels
        // on this screen, and the options become visible again.
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, titleToolbar.height, 0, 0)
        preview_changes.layoutParams = layoutParams
        preview_background_color.layoutParams.height =  TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 210F, resources.displayMetrics
        ).toInt()
        theme_options.visibility = View.VISIBLE
        // As in togglePreviewOn, only the gallery image or a pending image background is reloaded,
        // this time at the reduced 500x200 size.
        preview_background_color.background = getDrawable(R.drawable.bg_round_white)
        if(CustomThemeUtility.Companion.currentLocalBackground != "unknown" && BackgroundSelectionAdapter.Companion.mayApplyBackgroundRef == BackgroundSelectionAdapter.Companion.appliedBackgroundRef) {
            loadLocalImage(CustomThemeUtility.Companion.lastLocalBackgroundResource)
        } else {
            if(BackgroundSelectionAdapter.Companion.mayApplyBackgroundRef?.background?.backgroundType == "image_type") {
                Glide.with(this).load(BackgroundSelectionAdapter.Companion.mayApplyBackgroundRef?.background?.background as String)
                    .override(500, 200)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(12)
                    ) // radius in px
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            preview_background_color.background = resource
                        }
                        override fun onLoadCleared(drawable: Drawable?) {}
                    })
            }
        }
    }
    // endregion
    // region color picker methods
    fun showOrHideSaveBar() {
        // The save bar is hidden only when all six adapters' pending picks equal the applied
        // values and no gallery image is waiting under backgroundPriority 1. Both background
        // adapters must match the one applied background, so a pick in either grid shows the bar.
        if(sentColorSelectionAdapter.mayApplyColor == CustomThemeUtility.Companion.currentSentTextColor &&
            receivedColorSelectionAdapter.mayApplyColor == CustomThemeUtility.Companion.currentReceivedTextColor &&
            fontSelectionAdapter.mayApplyFont == CustomThemeUtility.Companion.currentFont &&
            sizeSelectionAdapter.getMayApplySize() == CustomThemeUtility.Companion.currentSize &&
            freeBackgroundSelectionAdapter.mayApplyBackground == CustomThemeUtility.Companion.currentBackground &&
            premiumBackgroundSelectionAdapter.mayApplyBackground == CustomThemeUtility.Companion.currentBackground &&
            (CustomThemeUtility.Companion.backgroundPriority != 1 || CustomThemeUtility.Companion.currentLocalBackground == "unknown")){
            // The two spacer views swap with the save bar, so the scroll area leaves room for the
            // bar only while it is shown.
            save_bar.visibility = View.GONE
            scroll_space_more.visibility = View.GONE
            scroll_space_less.visibility = View.VISIBLE
        } else {
            save_bar.visibility = View.VISIBLE
            scroll_space_more.visibility = View.VISIBLE
            scroll_space_less.visibility = View.GONE
        }
    }

    fun applyChanges(view: View) {
        val iapPurchased = settingsItemPresenter.isIapPurchased()
        // The change is allowed when no pending color, font, size or background is premium, or
        // when the purchase is owned. Example: a premium font picked without a purchase makes the
        // first group false, so the else branch runs.
        if(
            (!(sentColorSelectionAdapter.isMayApplyColorPremium ||
                    receivedColorSelectionAdapter.isMayApplyColorPremium ||
                    fontSelectionAdapter.isMayApplyFontPremium ||
                    sizeSelectionAdapter.isMayApplySizePremium())
                    || iapPurchased
                    ) &&
                (!freeBackgroundSelectionAdapter.isMayApplyBackgroundPremium || iapPurchased) &&
            (!premiumBackgroundSelectionAdapter.isMayApplyBackgroundPremium || iapPurchased)
        ){
            // Each adapter first promotes its pending pick to applied, then the companion copies
            // that applied value, so the adapter and the companion agree after saving.
            sentColorSelectionAdapter.confirmMayApplyColor()
            receivedColorSelectionAdapter.confirmMayApplyColor()
            CustomThemeUtility.Companion.currentSentTextColor = sentColorSelectionAdapter.appliedColor
            CustomThemeUtility.Companion.currentReceivedTextColor = receivedColorSelectionAdapter.appliedColor
            fontSelectionAdapter.confirmMayApplyFont()
            CustomThemeUtility.Companion.currentFont = fontSelectionAdapter.appliedFont
            sizeSelectionAdapter.confirmMayApplySize()
            CustomThemeUtility.Companion.currentSize = sizeSelectionAdapter.getAppliedSize()
            // Under backgroundPriority 1 the stored gallery image is removed before the preset
            // background is committed.
            if(CustomThemeUtility.Companion.backgroundPriority == 1) {
                customThemeUtility.removeLocallyChosenImage()
            }
            // If the free grid's pending pick differs from the applied background, the free pick
            // is committed; otherwise the premium grid's pick is. The !! requires the chosen
            // adapter to hold an applied background after its confirm call.
            CustomThemeUtility.Companion.currentBackground = if(CustomThemeUtility.Companion.currentBackground != freeBackgroundSelectionAdapter.mayApplyBackground) {
                freeBackgroundSelectionAdapter.confirmMayApplyBackground()
                freeBackgroundSelectionAdapter.appliedBackground!!
            } else {
                premiumBackgroundSelectionAdapter.confirmMayApplyBackground()
                premiumBackgroundSelectionAdapter.appliedBackground!!
            }

            // Saving happens only after every companion field is set, so the stored theme reflects
            // all picks together; tracking then records the applied values with the flag false.
            customThemeUtility.saveChangesToSharedPreferences()
            CustomThemeUtility.Companion.trackApplied(
                CustomThemeUtility.Companion.currentSentTextColor,
                CustomThemeUtility.Companion.currentReceivedTextColor,
                CustomThemeUtility.Companion.currentSize,
                CustomThemeUtility.Companion.currentFont,
                CustomThemeUtility.Companion.currentBackground,
                false
            )
            // The preview is redrawn from the new applied values before the adapters are rebuilt
            // around them.
            setupPreview()
            // Resets the label that setPreviewBackground changes to its update wording while a
            // gallery image is shown.
            image_picker_label.text = "Select from your gallery"
            customThemeUtility = CustomThemeUtility(this)
            // Rebuilds every adapter from the now-applied values, which discards the pending picks
            // and hides the save bar; showOrHideSaveBar then checks the rebuilt adapters.
            resetChanges()
            showOrHideSaveBar()
        } else {
            // The blocked attempt is tracked with the flag true, and the applied values are passed
            // unchanged, since nothing was committed.
            CustomThemeUtility.Companion.trackApplied(
                CustomThemeUtility.Companion.currentSentTextColor,
                CustomThemeUtility.Companion.currentReceivedTextColor,
                CustomThemeUtility.Companion.currentSize,
                CustomThemeUtility.Companion.currentFont,
                CustomThemeUtility.Companion.currentBackground,
                true
            )
            // The purchase screen is told it was opened from chat customization; pending picks
            // stay in the adapters so onResume can apply them after a purchase.
            val openIapIntent = Intent(this, IapActivity::class.java)
            openIapIntent.putExtra("event_source", IAPOrigin.CHAT_CUSTOMIZATION.name)
            startActivity(openIapIntent)
            showOrHideSaveBar()
        }
    }

    fun showOrHideSection(view:View){
        // Each header toggles its own section and swaps its arrow: up while the section is open,
        // down while it is closed.
        if(view == font_header) {
            if(font_selection_recycler_view.visibility == View.VISIBLE) {
                setAsDownArrowIcon(font_selection_expander)
                font_selection_recycler_view.visibility = View.GONE
            } else {
                setAsUpArrowIcon(font_selection_expander)
                font_selection_recycler_view.visibility = View.VISIBLE
            }
        } else if(view == size_header) {
            if(size_selection_recycler_view.visibility == View.VISIBLE) {
                setAsDownArrowIcon(size_selection_expander)
                size_selection_recycler_view.visibility = View.GONE
            } else {
                setAsUpArrowIcon(size_selection_expander)
                size_selection_recycler_view.visibility = View.VISIBLE
            }
        } else if (view == color_header) {
            if(expanded_color_selection.visibility == View.VISIBLE) {
                setAsDownArrowIcon(color_selection_expander)
                expanded_color_selection.visibility = View.GONE
            } else {
                setAsUpArrowIcon(color_selection_expander)
                expanded_color_selection.visibility = View.VISIBLE
            }
        } else if (view == background_header) {
            // The background section also shows or hides the gallery upload control together with
            // the grids.
            if(expanded_background_selection.visibility == View.VISIBLE) {
                setAsDownArrowIcon(background_selection_expander)
                expanded_background_selection.visibility = View.GONE
                upload_image.visibility = View.GONE
            } else {
                setAsUpArrowIcon(background_selection_expander)
                expanded_background_selection.visibility = View.VISIBLE
                upload_image.visibility = View.VISIBLE
            }
        }
    }

    private fun setAsUpArrowIcon(view: View) {
        view.background = ContextCompat.getDrawable(this, R.drawable.ic_notif_panel_up)
    }

    private fun setAsDownArrowIcon(view: View) {
        view.background = ContextCompat.getDrawable(this, R.drawable.ic_notif_panel_down)
    }

    /**
     * Rebuilds all grids from the companion's applied values, dropping every pending pick, and
     * restores the collapsed save-bar layout.
     */
    private fun resetChanges() {
        setupColorSelectionRecyclerView()
        setupFontSelectionRecyclerView()
        setupSizeSelectionRecyclerView()
        setupBackgroundSelectionRecyclerView()
        setupPreview()
        save_bar.visibility = View.GONE
        scroll_space_more.visibility = View.GONE
        scroll_space_less.visibility = View.VISIBLE
    }

    fun cancelChanges(view: View) {
        // Records the cancel before the pending picks are thrown away.
        CustomThemeUtility.Companion.trackCancelled()
        resetChanges()
    }

    private fun setColorWithStroke(color: CustomThemeUtility.Companion.Color, view: View) {
        // The view's background must already be a GradientDrawable, or this cast throws; the
        // drawable is changed in place.
        val drawable = view.background as GradientDrawable
        // Only the white swatch gets a 2 px black outline so it shows on a light screen; a width
        // of 0 draws no stroke for every other color.
        val width = when(color.colorId) {
            R.color.cs_white -> 2
            else -> 0
        }
        drawable.setStroke(width, Color.BLACK)
        drawable.color = ColorStateList.valueOf(ContextCompat.getColor(view.context, color.colorId))
    }
    // endregion
    // region background selection from gallery
    fun pickImageFromGallery(view: View) {
        // Below API 23 storage access is granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT < 23) {
            pickImage()
        }else{
            // If permission is not granted
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            {
                // Request permission to pick photo from gallery
                requestPermissions(arrayOf(android.Manifest
                    .permission.READ_EXTERNAL_STORAGE), REQUEST_PICK_IMAGE_PERM)
            }
            else
            {
                // The permission is already granted, so the picker opens without prompting.
                pickImage()
            }
        }
    }

    private fun pickImage() {
        // The click is tracked before the check below, so it is recorded even when no app can
        // handle the pick.
        CustomThemeUtility.Companion.trackCustomBackgroundClick()
        val photoPickerIntent = Intent(Intent.ACTION_PICK)
        photoPickerIntent.type = "image/*"
        // If no installed app handles ACTION_PICK for images, nothing is started and the user gets
        // no message.
        if (photoPickerIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(photoPickerIntent, PICK_IMAGE_REQUEST)
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permission: Array<String>, grantResults: IntArray) {
        when(requestCode)
        {
            REQUEST_PICK_IMAGE_PERM -> {
                // An empty result array means the request was interrupted; it is treated the same
                // as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage()
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled pick, is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_REQUEST) {
            try {
                val utils = FileUtils(this)
                 // A null path, including a null data intent, ends the method silently with no
                 // toast and nothing saved.
                 val pathURL = utils.getPath(data?.data)
                if(pathURL == null) {
                    return
                }
                // The path is stored in the companion before saving, so setPreviewBackground and
                // the toggle methods can reload the same file.
                CustomThemeUtility.Companion.lastLocalBackgroundResource = pathURL
                customThemeUtility.saveLocallyChosenImage(data?.data, CustomThemeUtility.Companion.lastLocalBackgroundResource)
                preview_background_color.background = getDrawable(R.drawable.bg_round_white)
                loadLocalImage(CustomThemeUtility.Companion.lastLocalBackgroundResource)
                // recreate rebuilds the activity, so onCreate runs again and setupPreview reads
                // the newly stored background; the tracking and toast below still run in this
                // instance.
                recreate()
                CustomThemeUtility.Companion.trackCustomBackgroundApplied()
                Toast.makeText(this@CustomizeThemeActivity, "Background applied!", Toast.LENGTH_SHORT).show()
            } catch (e: Exception){
                Toast.makeText(this@CustomizeThemeActivity, "Unable to apply background!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadLocalImage(url: String) {
        // Loads a gallery image from its file path at the same 500x200, center-crop and 12 px
        // rounding as the preset images.
        Glide.with(this).load(File(url))
            .override(500, 200)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                CenterCrop(),
                RoundedCorners(12)
            ) // radius in px
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    preview_background_color.background = resource
                }
                override fun onLoadCleared(drawable: Drawable?) {}
            })
    }

    private fun loadLocalFullImage(url: String) {
        // Same as loadLocalImage but without the size limit, for the expanded preview.
        Glide.with(this).load(File(url))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                CenterCrop(),
                RoundedCorners(12)
            ) // radius in px
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    preview_background_color.background = resource
                }
                override fun onLoadCleared(drawable: Drawable?) {}
            })
    }
    // endregion

    override fun onResume() {
        super.onResume()
        // The first resume of this instance that finds the purchase owned applies the pending
        // picks, for example on return from IapActivity after buying; appliedPreviously blocks any
        // repeat.
        val iapPurchased = settingsItemPresenter.isIapPurchased()
        if(!appliedPreviously && iapPurchased) {
            applyChanges(apply_changes)
            appliedPreviously = true
        }
        // An expanded preview is collapsed on resume, so the options are visible again.
        if(previewExpanded) {
            togglePreviewOff()
        }
    }

}
