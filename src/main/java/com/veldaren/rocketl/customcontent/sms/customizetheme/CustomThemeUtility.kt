/*
 * Loads and stores the chat theme through one private preferences file. The chosen values live in
 * companion properties shared across the process. Each new instance overwrites them from the
 * stored enum names, falling back to fixed defaults for names that are missing or match no
 * constant. Callers change the companion values and then save through an instance, which writes
 * all of them in one edit. The companion also sends the theme's analytics events.
 */
package com.veldaren.rocketl.customcontent.sms.customizetheme

import android.content.Context
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import com.veldaren.rocketl.util.Utils
import com.zaldario.sms.R

/**
 * The chat theme: bubble text colours, font, text size and background. The current choice lives in
 * the companion; creating an instance reads it from the preferences, saving writes it back.
 */
class CustomThemeUtility(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    init {
        // Enums are stored by name, so a renamed constant reads back as the default.
        currentSentTextColor = enumOrDefault(prefs.getString(KEY_SENT_COLOR, null), Color.SENT_WHITE)
        currentReceivedTextColor = enumOrDefault(prefs.getString(KEY_RECEIVED_COLOR, null), Color.RECEIVED_BLACK)
        currentFont = enumOrDefault(prefs.getString(KEY_FONT, null), Font.REGULAR)
        currentSize = enumOrDefault(prefs.getString(KEY_SIZE, null), Size.MEDIUM)
        currentBackground = enumOrDefault(prefs.getString(KEY_BACKGROUND, null), Background.WHITE)
        // The elvis operator also covers a stored null, so the value is never null.
        currentLocalBackground = prefs.getString(KEY_LOCAL_BACKGROUND, NO_LOCAL_BACKGROUND) ?: NO_LOCAL_BACKGROUND
        // Updated only while an image is set; removing the image leaves this holding the last
        // picked path.
        if (currentLocalBackground != NO_LOCAL_BACKGROUND) {
            lastLocalBackgroundResource = currentLocalBackground
        }
        backgroundPriority = prefs.getInt(KEY_BACKGROUND_PRIORITY, 0)
    }

    fun saveChangesToSharedPreferences() {
        // All seven values go in one edit; apply writes asynchronously.
        prefs.edit()
            .putString(KEY_SENT_COLOR, currentSentTextColor.name)
            .putString(KEY_RECEIVED_COLOR, currentReceivedTextColor.name)
            .putString(KEY_FONT, currentFont.name)
            .putString(KEY_SIZE, currentSize.name)
            .putString(KEY_BACKGROUND, currentBackground.name)
            .putString(KEY_LOCAL_BACKGROUND, currentLocalBackground)
            .putInt(KEY_BACKGROUND_PRIORITY, backgroundPriority)
            .apply()
    }

    /**
     * Makes the picked gallery image, stored at path, the chat background.
     */
    fun saveLocallyChosenImage(uri: Uri?, path: String) {
        currentLocalBackground = path
        lastLocalBackgroundResource = path
        // Priority 1 makes the image win over the preset. The save also stores every other
        // companion value as it stands.
        backgroundPriority = 1
        saveChangesToSharedPreferences()
    }

    fun removeLocallyChosenImage() {
        currentLocalBackground = NO_LOCAL_BACKGROUND
        // Priority 0 returns to the preset in currentBackground, which was left unchanged while
        // the image was set.
        backgroundPriority = 0
        saveChangesToSharedPreferences()
    }

    companion object {
        private const val PREFS_NAME = "sms_custom_theme"
        private const val KEY_SENT_COLOR = "sent_text_color"
        private const val KEY_RECEIVED_COLOR = "received_text_color"
        private const val KEY_FONT = "font"
        private const val KEY_SIZE = "size"
        private const val KEY_BACKGROUND = "background"
        private const val KEY_LOCAL_BACKGROUND = "local_background"
        private const val KEY_BACKGROUND_PRIORITY = "background_priority"
        private const val NO_LOCAL_BACKGROUND = "unknown"

        /**
         * colorType separates the two bubble sides. SENT_WHITE and RECEIVED_WHITE share a resource
         * but are distinct constants, so equality still tells the sides apart.
         */
        enum class Color(val colorType: String, @ColorRes val colorId: Int, val isPremium: Boolean) {
            SENT_WHITE("sent_color_type", R.color.cs_white, false),
            SENT_BLACK("sent_color_type", R.color.cs_black, false),
            SENT_YELLOW("sent_color_type", R.color.cs_yellow, true),
            SENT_PINK("sent_color_type", R.color.cs_pink, true),
            SENT_MINT("sent_color_type", R.color.cs_mint, true),
            RECEIVED_BLACK("received_color_type", R.color.cs_black, false),
            RECEIVED_WHITE("received_color_type", R.color.cs_white, false),
            RECEIVED_BLUE("received_color_type", R.color.cs_blue, true),
            RECEIVED_RED("received_color_type", R.color.cs_red, true),
            RECEIVED_GREEN("received_color_type", R.color.cs_green, true)
        }

        enum class Font(@FontRes val fontId: Int, val fontName: String, val isPremium: Boolean) {
            REGULAR(R.font.inbox_roboto_regular, "Regular", false),
            LIGHT(R.font.inbox_roboto_light, "Light", false),
            MEDIUM(R.font.inbox_roboto_medium, "Medium", true),
            BLACK(R.font.inbox_roboto_black, "Black", true)
        }

        /**
         * fontSize is the text size used for each named option; two options are premium.
         */
        enum class Size(val sizeName: String, val fontSize: Float, val isPremium: Boolean) {
            SMALL("Small", 14f, false),
            MEDIUM("Medium", 16f, false),
            LARGE("Large", 19f, true),
            EXTRA_LARGE("Extra large", 22f, true)
        }

        /**
         * background is a colour resource for "color_type" and an image location for "image_type".
         */
        enum class Background(val backgroundType: String, val background: Any, val isPremium: Boolean) {
            WHITE("color_type", R.color.cs_white, false),
            GREY("color_type", R.color.cs_bg_grey, false),
            SKY("color_type", R.color.cs_bg_sky, false),
            NIGHT("color_type", R.color.cs_bg_night, true),
            ROSE("color_type", R.color.cs_bg_rose, true),
            FOREST("color_type", R.color.cs_bg_forest, true)
        }

        /**
         * The JVM names differ from getCurrentSentTextColor so the property accessors do not clash
         * with the explicit function below; the same holds for the next three properties.
         */
        @get:JvmName("currentSentTextColorValue")
        @set:JvmName("currentSentTextColorValue")
        var currentSentTextColor: Color = Color.SENT_WHITE

        @get:JvmName("currentReceivedTextColorValue")
        @set:JvmName("currentReceivedTextColorValue")
        var currentReceivedTextColor: Color = Color.RECEIVED_BLACK

        @get:JvmName("currentFontValue")
        @set:JvmName("currentFontValue")
        var currentFont: Font = Font.REGULAR

        @get:JvmName("currentSizeValue")
        @set:JvmName("currentSizeValue")
        var currentSize: Size = Size.MEDIUM

        /**
         * Needs no renamed accessors because no explicit getter function shares its name.
         */
        var currentBackground: Background = Background.WHITE

        /**
         * The path of the gallery image chosen as background, or "unknown" for none.
         */
        var currentLocalBackground: String = NO_LOCAL_BACKGROUND

        var lastLocalBackgroundResource: String = ""

        /**
         * 1 while the gallery image is the background, 0 while a preset is.
         */
        var backgroundPriority: Int = 0

        fun getCurrentSentTextColor(): Color = currentSentTextColor

        fun getCurrentReceivedTextColor(): Color = currentReceivedTextColor

        fun getCurrentFont(): Font = currentFont

        fun getCurrentSize(): Size = currentSize

        /**
         * selected false reports that the size was shown, true that it was picked; the size's
         * display name is sent.
         */
        fun trackSize(size: Size, selected: Boolean) {
            Utils.trackEvent(if (selected) "chat_theme_size_selected" else "chat_theme_size_shown", size.sizeName)
        }

        /**
         * blocked: the choice needs the purchase the user lacks.
         */
        fun trackApplied(sent: Color, received: Color, size: Size, font: Font, background: Background, blocked: Boolean) {
            // Sends enum names, so the values match what the preferences store.
            val properties = HashMap<String, String>()
            properties["sent_color"] = sent.name
            properties["received_color"] = received.name
            properties["size"] = size.name
            properties["font"] = font.name
            properties["background"] = background.name
            // blocked picks a separate event name for an attempt that needs a purchase the user
            // lacks; both use the "chat_customization" source.
            Utils.trackEvent(if (blocked) "chat_theme_apply_blocked" else "chat_theme_applied", "chat_customization", properties)
        }

        fun trackCancelled() {
            Utils.trackEvent("chat_theme_cancelled", "chat_customization")
        }

        fun trackCustomBackgroundClick() {
            Utils.trackEvent("chat_theme_custom_background_clicked", "chat_customization")
        }

        fun trackCustomBackgroundApplied() {
            Utils.trackEvent("chat_theme_custom_background_applied", "chat_customization")
        }

        /**
         * Requires the reified type for enumValues. For example, "LARGE" gives Size.LARGE, while
         * null or "HUGE" gives the default, since no constant has that name.
         */
        private inline fun <reified T : Enum<T>> enumOrDefault(name: String?, default: T): T {
            return enumValues<T>().firstOrNull { it.name == name } ?: default
        }
    }
}
