/*
 * Wraps a Remote Config instance and turns its keys into typed settings for the launcher and for
 * its ad, layout, messaging and lock-screen features. Most methods read one key directly. A group
 * of layout and color methods also compares the device SDK level with a limit read from config.
 * The brand checks read only build brand and manufacturer. shouldShowLocalSearch compares two
 * yyyyMMdd dates, one from the app's tracker and one from config. getConfigMap calls many of the
 * getters and flattens their results into a string map; since nothing is cached, results follow
 * whatever config is active at call time.
 */
package com.veldaren.rocketl.experiments

import android.graphics.Color
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.util.LauncherUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Holds no state beyond remoteConfig, and no member caches a value, so every call reads the config
 * as it is active at that moment and no call order is required.
 */
class ExperimentManager(private val remoteConfig: FirebaseRemoteConfig) {

    fun hideLauncherIconsAllApps(): Boolean {
        return remoteConfig.getBoolean("hide_launcher_icons_all_apps")
    }

    fun isDefaultServiceEnabled(): Boolean {
        return remoteConfig.getBoolean("default_launcher_service_enabled")
    }

    /**
     * Gives a drawable resource id rather than a flag: the rounded or squared panel shape, chosen
     * on each read from show_rounded_qsb.
     */
    val qsbDrawable: Int
        get() {
            return if (shouldShowRoundedQsb()) {
                R.drawable.quantum_panel_shape_rounded
            } else {
                R.drawable.quantum_panel_shape_squared
            }
        }

    /**
     * Kept private, but getConfigMap also reports it, as showRoundedQsb.
     */
    private fun shouldShowRoundedQsb(): Boolean {
        return remoteConfig.getBoolean("show_rounded_qsb")
    }

    fun shouldShowIconBadges(): Boolean {
        return remoteConfig.getBoolean("show_icon_badges")
    }

    fun shouldShowSwipeRightPrompt(): Boolean {
        return remoteConfig.getBoolean("should_show_swipe_right_prompt")
    }

    fun shouldShowWalkthrough(): Boolean {
        return remoteConfig.getBoolean("should_show_walkthrough")
    }

    fun shouldShowRatingPrompt(): Boolean {
        return remoteConfig.getBoolean("should_show_rating_prompt")
    }

    fun shouldShowLegacyKeywordTag(): Boolean {
        return remoteConfig.getBoolean("show_legacy_keyword_tag")
    }

    fun shouldShowCustomContentNativeAdUnitCta(): Boolean {
        return remoteConfig.getBoolean("show_custom_content_native_ad_cta")
    }

    fun shouldShowInterstitialWalkthrough(): Boolean {
        return remoteConfig.getBoolean("show_walkthrough_interstitial_ad")
    }

    fun shouldShowNativeBrowser(): Boolean {
        return remoteConfig.getBoolean("show_native_browser")
    }

    fun showMultipleAdsInList(): Boolean {
        return remoteConfig.getBoolean("show_multiple_ad_in_list")
    }

    /**
     * Config stores whole numbers as Long, and toInt keeps only the low 32 bits, so a configured
     * value outside the Int range wraps instead of failing. The other Long-to-Int getters below
     * share this rule.
     */
    fun adInsertPosition(): Int {
        return remoteConfig.getLong("what_position_insert_ad_into").toInt()
    }

    fun getHomepageLayout(): String {
        // A fetch time of -1 is treated as no completed fetch. In that case the literal not_set is
        // reported instead of whatever value the key would yield.
        return if (remoteConfig.info.fetchTimeMillis == -1L) {
            "not_set"
        } else {
            remoteConfig.getString("default_homepage_layout")
        }
    }

    fun getInterstitialClosePosition(): String {
        return remoteConfig.getString("interstitial_close_position")
    }

    /**
     * Read as a yyyyMMdd date by shouldShowLocalSearch, and reported raw by getConfigMap.
     */
    fun getMinimumLocalSearchUserclass(): String {
        return remoteConfig.getString("minimum_local_search_userclass")
    }

    /**
     * Returns number of different native ads to be shown for the content feed
     */
    fun getNumOfNativeAdsForFeed(): Int {
        return remoteConfig.getLong("number_of_diff_native_ads_for_content_feed").toInt()
    }

    /**
     * Number of times we prompt user to set the launcher as default.
     */
    fun getSmsMainDefaultPromptCap(): Int {
        // Same Long-to-Int narrowing as adInsertPosition; the value is a count cap, so callers
        // compare against it rather than use it as an index.
        return remoteConfig.getLong("messenger_main_default_prompt_cap").toInt()
    }

    /**
     * Drop down icon in Notification Panel
     */
    fun getNotificationPanelDropDownIcon(): String {
        return remoteConfig.getString("notification_panel_dropdown_icon")
    }

    fun getMessengerHomeWidgetConfig(): Int {
        return remoteConfig.getLong("messenger_home_widget_config").toInt()
    }

    /**
     * True when the tracker's user class date is on or after the configured minimum date. Example:
     * user class 20210310 against minimum 20210301 gives true; against minimum 20210315 it gives
     * false.
     */
    fun shouldShowLocalSearch(): Boolean {
        val minimumLocalSearchUserclass = getMinimumLocalSearchUserclass()
        val ml = (LauncherApp.application as LauncherApp).appComponent.launcherTracker
        val userclass = ml.tracker.userClass
        // Locale.US keeps digit parsing independent of the device locale. SimpleDateFormat is
        // lenient by default, so an out-of-range day such as 20210132 rolls over into the next
        // month rather than throwing.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        // Unparseable dates fall back to the current time
        var date1 = Date()
        var date2 = Date()
        try {
            date1 = sdf.parse(userclass)
        } catch (e: Exception) {
            date1 = Date()
        }
        try {
            date2 = sdf.parse(minimumLocalSearchUserclass)
        } catch (e: Exception) {
            date2 = Date()
        }

        // Date.compareTo compares epoch milliseconds, so equal dates count as reaching the
        // minimum.
        return date1.compareTo(date2) >= 0
    }

    fun showIconTitleOnHotseat(): Boolean {
        // Unlike the neighbouring layout flags, this one is an OR: below the API limit the title
        // is shown whatever the flag says. Example with limit 28: SDK 26 gives true, while SDK 30
        // follows the flag.
        return remoteConfig.getBoolean("show_icon_title_on_hotseat") || Build.VERSION.SDK_INT < getApiLimit()
    }

    fun showAllAppsBaseViewTransparent(): Boolean {
        // Gate pattern shared by removeHotseatPadding, the dark status bar, search and icon text
        // flags, and isHomeLayoutModern. The flag counts only at or above getApiLimit; below it
        // the result is false whatever config holds.
        return remoteConfig.getBoolean("show_all_apps_base_view_transparent") && Build.VERSION.SDK_INT >= getApiLimit()
    }

    fun removeHotseatPadding(): Boolean {
        return remoteConfig.getBoolean("remove_hotseat_padding") && Build.VERSION.SDK_INT >= getApiLimit()
    }

    fun getAllAppsBackgroundColor(): Int {
        // Below the API limit the config string is ignored, and the color comes from the app's
        // color resource instead.
        return if (Build.VERSION.SDK_INT >= getApiLimit()) {
            val string = remoteConfig.getString("all_apps_background_color")
            // parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws on malformed text.
            // Catching Exception turns any such failure into the fixed fallback color.
            try {
                Color.parseColor(string)
            } catch (e: Exception) {
                Color.parseColor("#80000000")
            }
        } else {
            ContextCompat.getColor(LauncherApp.application.applicationContext, R.color.all_apps_container_color)
        }
    }

    fun isAllAppsDarkStatusBar(): Boolean {
        return remoteConfig.getBoolean("all_apps_dark_status_bar") && Build.VERSION.SDK_INT >= getApiLimit()
    }

    fun isAllAppsSearchDark(): Boolean {
        return remoteConfig.getBoolean("all_apps_search_dark") && Build.VERSION.SDK_INT >= getApiLimit()
    }

    fun showAllAppsSearchNativeAd(): Boolean {
        return remoteConfig.getBoolean("show_all_apps_search_native_ad")
    }

    fun isAllAppsIconTextDark(): Boolean {
        return remoteConfig.getBoolean("all_apps_icon_text_dark") && Build.VERSION.SDK_INT >= getApiLimit()
    }

    /**
     * Read as a string and parsed here, not read as a long. Example: "29" gives 29, while "abc" or
     * " 29" with a space throws NumberFormatException and yields 28. Each gated method calls this
     * afresh, so a changed limit applies on the next call.
     */
    private fun getApiLimit(): Int {
        return try {
            remoteConfig.getString("limit_modern_layout_api").toInt()
        } catch (e: NumberFormatException) {
            28
        }
    }

    fun isHomeLayoutModern(): Boolean {
        return remoteConfig.getBoolean("is_home_layout_modern") && Build.VERSION.SDK_INT >= getApiLimit()
    }

    fun isDevicePixel(): Boolean {
        // Lowercasing with Locale.ROOT keeps the match independent of device locale rules such as
        // the Turkish dotted i. A match on either brand or manufacturer is enough.
        return (Build.BRAND.toLowerCase(Locale.ROOT) == "google"
                || Build.MANUFACTURER.toLowerCase(Locale.ROOT) == "google")
    }

    fun isDeviceSamsung(): Boolean {
        return (Build.BRAND.toLowerCase(Locale.ROOT) == "samsung"
                || Build.MANUFACTURER.toLowerCase(Locale.ROOT) == "samsung")
    }

    fun isOppo(): Boolean {
        // Matches only three fixed spellings of brand or manufacturer instead of lowercasing, so
        // any other mixed casing does not match.
        return (Build.BRAND == "Oppo" || Build.BRAND == "oppo" || Build.BRAND == "OPPO"
                || Build.MANUFACTURER == "oppo" || Build.MANUFACTURER == "Oppo" || Build.MANUFACTURER == "OPPO")
    }

    fun showYahooInterstitialNativeView(): Boolean {
        return remoteConfig.getBoolean("yahoo_interstitial_native_view")
    }

    fun setEmailRateImageTest(): String {
        return remoteConfig.getString("email_rate_image_test")
    }

    fun showDefaultOverlay(): String {
        return remoteConfig.getString("show_default_overlay")
    }

    fun showCurrencyViewB(): Boolean {
        return remoteConfig.getBoolean("show_currency_view_b")
    }

    fun showHomeBtnSearch(): Boolean {
        return remoteConfig.getBoolean("enable_home_search_button")
    }

    fun showFunctionDefaultOverlay(): Boolean {
        return remoteConfig.getBoolean("function_default_overlay")
    }

    fun isAccessInterstitialABTestEnabled(): Boolean {
        return remoteConfig.getBoolean("access_interstitial_ab_test_enabled")
    }

    fun getNewsFeedHotspotSizeForced(): String {
        return remoteConfig.getString("access_newsfeed_hotspot_size_forced")
    }

    fun getAccessAppViewInterstitialFrequencyCapMillis(): Long {
        // Converts configured minutes to milliseconds in Long arithmetic. Example: 15 minutes
        // gives 900000.
        return remoteConfig.getLong("access_appview_interstitial_cap_minutes") * 60000
    }

    fun getFunctionKWBHotspotDesign(): String {
        return remoteConfig.getString("function_kwb_hotspot_design")
    }

    fun isFeedNativeAdpAdEnabled(): Boolean {
        return remoteConfig.getBoolean("feed_adp_native_ad_enabled")
    }

    fun getFeedNativeAdpAdFrequency(): Int {
        return remoteConfig.getLong("feed_adp_native_ad_frequency").toInt()
    }

    fun getFeedNativeAdpAdPageSize(): Int {
        return remoteConfig.getLong("feed_adp_native_ad_page_size").toInt()
    }

    fun getFeedNativeAdpAdCTA(): String? {
        val cta = remoteConfig.getString("feed_adp_native_ad_cta")

        // Blank values, including whitespace-only text, become null, so callers can treat a null
        // CTA as "use no configured text". Example: "  " gives null, while "Open" is returned as
        // is.
        return if (cta.isNullOrBlank()) {
            null
        } else {
            cta
        }
    }

    /**
     * color scheme for the native ad
     */
    fun getFeedNativeAdpAdColorScheme(): String {
        return remoteConfig.getString("feed_adp_native_ad_color")
    }

    /**
     * image link for the native ad
     */
    fun getFeedNativeAdpAdImage(): String? {
        val image = remoteConfig.getString("feed_adp_native_ad_image")
        // Same blank-to-null rule as the CTA getter, so a null image means no image link is
        // configured.
        return if (image.isNullOrBlank()) {
            null
        } else {
            image
        }
    }

    /**
     * color scheme for the text in addition to the background color
     */
    fun getFeedNativeAdpAdTextColor(): String {
        return remoteConfig.getString("feed_adp_native_ad_color_text")
    }

    fun getMessengerUniqueContentAdId(): String {
        return remoteConfig.getString("messenger_unique_content_interstitial_id")
    }

    fun getMessengerLiteUniqueContentAdId(): String {
        return remoteConfig.getString("messenger_lite_unique_content_interstitial_id")
    }

    fun getMessengerSearchAdId(): String {
        return remoteConfig.getString("messenger_search_interstitial_id")
    }

    fun getMessengerInboxAdStyling(): String {
        return remoteConfig.getString("messenger_inbox_ad_styling")
    }

    fun getMessengerAdUnitButtonColor(): String {
        return remoteConfig.getString("messenger_ad_unit_button_color")
    }

    fun getMessengerAdUnitIconUrl(): String {
        return remoteConfig.getString("messenger_ad_unit_icon_url")
    }

    fun getMessengerAdUnitTextLines(): String {
        return remoteConfig.getString("messenger_ad_unit_text_lines")
    }

    fun getMessengerAdUnitButtonTextColor(): String {
        return remoteConfig.getString("messenger_ad_unit_button_text_color")
    }

    fun getMessengerAdUnitButtonSize(): String {
        return remoteConfig.getString("messenger_ad_unit_button_size")
    }

    fun getMessengerAdUnitButtonRoundCorner(): String {
        return remoteConfig.getString("messenger_ad_unit_button_round_corner")
    }

    fun getMessengerArticleInterstitialSwipeDown(): String {
        return remoteConfig.getString("article_interstitial_swipe_down")
    }

    fun getMessengerArticleInterstitialMenuClick(): String {
        return remoteConfig.getString("article_interstitial_menu_click")
    }

    fun getMessengerArticleInterstitialSearchBar(): String {
        return remoteConfig.getString("article_interstitial_search_bar")
    }

    fun getEmailUniqueContentAdId(): String {
        return remoteConfig.getString("email_unique_content_interstitial_id")
    }

    fun getEmailSearchAdId(): String {
        return remoteConfig.getString("email_search_home_interstitial_id")
    }

    fun getEmailHomeBtnSearchAdId(): String {
        return remoteConfig.getString("email_home_btn_search_interstitial_id")
    }

    /**
     * Shield Launcher config getters below
     */

    fun getShieldAppLockNativeAdpAdFrequency(): Int {
        return remoteConfig.getLong("shield_app_lock_adp_ad_frequency").toInt()
    }

    fun getShieldAppLockNativeAdpAdPageSize(): Int {
        return remoteConfig.getLong("shield_app_lock_adp_ad_page_size").toInt()
    }

    fun getShieldAppLockNativeAdpAdCTA(): String? {
        val cta = remoteConfig.getString("shield_app_lock_adp_ad_cta")

        // Same blank-to-null rule as the feed CTA getter, applied to the app-lock key.
        return if (cta.isNullOrBlank()) {
            null
        } else {
            cta
        }
    }

    fun getShieldAppLockNativeAdpAdColorScheme(): String {
        return remoteConfig.getString("shield_app_lock_adp_ad_color")
    }

    fun getShieldAppLockNativeAdpAdImage(): String? {
        val image = remoteConfig.getString("shield_app_lock_adp_ad_image")
        // Blank image values become null here too; getConfigMap turns that null into the text
        // "null".
        return if (image.isNullOrBlank()) {
            null
        } else {
            image
        }
    }

    fun getShieldAppLockNativeAdpAdTextColor(): String {
        return remoteConfig.getString("shield_app_lock_adp_ad_color_text")
    }

    /**
     * Native ad on LockScreen
     */

    fun getShieldLockscreenAdpAdCTA(): String? {
        val cta = remoteConfig.getString("lockscreen_adp_ad_cta")

        // Lock-screen keys follow the same blank-to-null rule as the app-lock and feed getters.
        return if (cta.isNullOrBlank()) {
            null
        } else {
            cta
        }
    }

    fun getShieldLockscreenAdpAdColorScheme(): String {
        return remoteConfig.getString("lockscreen_adp_ad_color")
    }

    fun getShieldLockscreenAdpAdImage(): String? {
        val image = remoteConfig.getString("lockscreen_adp_ad_image")
        // A blank lock-screen image value gives null; otherwise the string is returned untrimmed.
        return if (image.isNullOrBlank()) {
            null
        } else {
            image
        }
    }

    fun getShieldLockscreenAdpAdTextColor(): String {
        return remoteConfig.getString("lockscreen_adp_ad_color_text")
    }

    fun getShieldDefaultOkBtnText(): String {
        return remoteConfig.getString("default_prompt_ok_button_text")
    }

    fun getShieldDefaultDismissBtnText(): String {
        return remoteConfig.getString("default_prompt_dismiss_button_text")
    }

    fun getShieldSecurityQuestionEnabled(): Boolean {
        return remoteConfig.getBoolean("security_question_enabled")
    }

    fun getShieldAppLockCheckEnabled(): Boolean {
        return remoteConfig.getBoolean("app_lock_check_enabled")
    }

    fun getShieldAppLockInterstitialEnabled(): Boolean {
        return remoteConfig.getBoolean("app_lock_interstitial_enabled")
    }

    fun getShieldHideAppsInterstitialEnabled(): Boolean {
        return remoteConfig.getBoolean("hide_app_interstitial_enabled")
    }

    /**
     * Builds a map of the current config values.
     */
    fun getConfigMap(): HashMap<String, String> {

        // Each getter below makes its own remote config read. Values are turned to text one by one
        // before being placed into the map.
        val layout = getHomepageLayout()
        val showIconBadges = shouldShowIconBadges().toString()
        val showRoundedQsb = shouldShowRoundedQsb().toString()
        val showWalkthrough = shouldShowWalkthrough().toString()
        val showSwipeRightPrompt = shouldShowSwipeRightPrompt().toString()
        val defaultServiceEnabled = isDefaultServiceEnabled().toString()
        val shouldShowRatingPrompt = shouldShowRatingPrompt().toString()
        val showCustomContentNativeAdUnitCta = shouldShowCustomContentNativeAdUnitCta().toString()
        val shouldShowLegacyKeywordTagCta = shouldShowLegacyKeywordTag().toString()
        val shouldShowInterstitialWalkthrough = shouldShowInterstitialWalkthrough().toString()
        val showMultipleAdsInList = showMultipleAdsInList().toString()
        val adInsertPosition = adInsertPosition().toString()
        val shouldShowNativeBrowser = shouldShowNativeBrowser().toString()
        // Already a String, so it is used without toString. Same for layout and
        // interstitialClosePosition.
        val minimumLocalSearchUserclass = getMinimumLocalSearchUserclass()
        val hideLauncherIconsAllApps = hideLauncherIconsAllApps().toString()
        val showIconTitleHotseat = showIconTitleOnHotseat().toString()
        val allAppsTransparent = showAllAppsBaseViewTransparent().toString()
        val removeHotseatPadding = removeHotseatPadding().toString()
        // The color is an ARGB Int, so its text is signed decimal; a color with the alpha high bit
        // set, as every opaque one has, gives a negative number.
        val allAppsHidingMode = getAllAppsBackgroundColor().toString()
        // The private API limit is exposed here so the reported map shows the threshold used by
        // the gated flags.
        val allAppsApiLimit = getApiLimit().toString()
        val allAppsDarkStatusBar = isAllAppsDarkStatusBar().toString()
        val allAppsSearchDark = isAllAppsSearchDark().toString()
        val showAllAppsSearchNativeAd = showAllAppsSearchNativeAd().toString()
        val allAppsIconTextDark = isAllAppsIconTextDark().toString()
        val homeLayoutModern = isHomeLayoutModern().toString()
        val interstitialClosePosition = getInterstitialClosePosition()
        val showYInterstitialNativeView = showYahooInterstitialNativeView().toString()
        val numOfDiffNativeAdsForFeed = getNumOfNativeAdsForFeed().toString()
        val feedNativeAdpAdFrequency = getFeedNativeAdpAdFrequency().toString()
        val feedNativeAdpAdEnabled = isFeedNativeAdpAdEnabled().toString()
        val feedNativeAdpAdPageSize = getFeedNativeAdpAdPageSize().toString()
        // A nullable result: toString on null gives the text "null", so a blank config value
        // appears as "null" in the map.
        val feedNativeAdpAdCTA = getFeedNativeAdpAdCTA().toString()
        val feedNativeAdpAdColorScheme = getFeedNativeAdpAdColorScheme().toString()
        val feedNativeAdpAdImage = getFeedNativeAdpAdImage().toString()
        val feedNativeAdpAdTextColor = getFeedNativeAdpAdTextColor().toString()
        val appViewInterstitialFrequencyCap = getAccessAppViewInterstitialFrequencyCapMillis().toString()


        // Shield Launcher
        val shieldAppLockNativeAdpAdFrequency = getShieldAppLockNativeAdpAdFrequency().toString()
        val shieldAppLockNativeAdpAdPageSize = getShieldAppLockNativeAdpAdPageSize().toString()
        val shieldAppLockNativeAdpAdCTA = getShieldAppLockNativeAdpAdCTA().toString()
        val shieldAppLockNativeAdpAdColorScheme = getShieldAppLockNativeAdpAdColorScheme().toString()
        // substringAfterLast keeps only the text after the final slash, e.g. "images/ads/lock.png"
        // becomes "lock.png". Text without a slash is kept whole, and a null image is already
        // "null" at this point.
        val shieldAppLockNativeAdpAdImage = getShieldAppLockNativeAdpAdImage().toString()
                .substringAfterLast("/")
        val shieldAppLockNativeAdpAdTextColor = getShieldAppLockNativeAdpAdTextColor().toString()

        // Shield Lockscreen NativeAd
        val shieldLockscreenAdpAdCTA = getShieldLockscreenAdpAdCTA().toString()
        val shieldLockscreenAdpAdColorScheme = getShieldLockscreenAdpAdColorScheme().toString()
        // Same reduction to the last path segment as the app-lock image.
        val shieldLockscreenAdpAdImage = getShieldLockscreenAdpAdImage().toString()
                .substringAfterLast("/")
        val shieldLockscreenAdpAdTextColor = getShieldLockscreenAdpAdTextColor().toString()

        val shieldDefaultOkBtnText = getShieldDefaultOkBtnText().toString()
        val shieldDefaultDismissBtnText = getShieldDefaultDismissBtnText().toString()

        val shieldSecurityQuestionEnabled = getShieldSecurityQuestionEnabled().toString()
        val shieldAppLockCheckEnabled = getShieldAppLockCheckEnabled().toString()
        val shieldAppLockInterstitialEnabled = getShieldAppLockInterstitialEnabled().toString()
        val shieldHideAppsInterstitialEnabled = getShieldHideAppsInterstitialEnabled().toString()

        val shieldScreen = hashMapOf<String, String>()

        // Map keys are camelCase names chosen here, not the remote config keys. For example,
        // showUniqueContentNativeAdCta holds the show_custom_content_native_ad_cta flag, and
        // limitModernLayoutApi holds the parsed API limit.
        val home = hashMapOf(
                Pair("layout", layout),
                Pair("showIconBadges", showIconBadges),
                Pair("showRoundedQsb", showRoundedQsb),
                Pair("showWalkthrough", showWalkthrough),
                Pair("showSwipeRightPrompt", showSwipeRightPrompt),
                Pair("defaultServiceEnabled", defaultServiceEnabled),
                Pair("showRatingPrompt", shouldShowRatingPrompt),
                Pair("showUniqueContentNativeAdCta", showCustomContentNativeAdUnitCta),
                Pair("showLegacyKeywordTag", shouldShowLegacyKeywordTagCta),
                Pair("showInterstitialWalkthrough", shouldShowInterstitialWalkthrough),
                Pair("showMultipleAdsInList", showMultipleAdsInList),
                Pair("adInsertPosition", adInsertPosition),
                Pair("showInterstitialWalkthrough", shouldShowInterstitialWalkthrough),
                Pair("showNativeBrowser", shouldShowNativeBrowser),
                Pair("minimumLocalSearchUserclass", minimumLocalSearchUserclass),
                Pair("hideLauncherIconsAllApps", hideLauncherIconsAllApps),
                Pair("showIconTitleOnHotseat", showIconTitleHotseat),
                Pair("showAllAppsBaseViewTransparent", allAppsTransparent),
                Pair("removeHotseatPadding", removeHotseatPadding),
                Pair("allAppsBackgroundColor", allAppsHidingMode),
                Pair("limitModernLayoutApi", allAppsApiLimit),
                Pair("allAppsDarkStatusBar", allAppsDarkStatusBar),
                Pair("allAppsSearchDark", allAppsSearchDark),
                Pair("showAllAppsSearchNativeAd", showAllAppsSearchNativeAd),
                Pair("allAppsIconTextDark", allAppsIconTextDark),
                Pair("isHomeLayoutModern", homeLayoutModern),
                Pair("interstitialClosePosition", interstitialClosePosition),
                Pair("isYInterstitialNativeView", showYInterstitialNativeView),
                Pair("numOfDiffNativeAdsForFeed", numOfDiffNativeAdsForFeed),
                Pair("appViewInterstitialFrequencyCapMillis", appViewInterstitialFrequencyCap),
                Pair("feedNativeAdpAdFrequency", feedNativeAdpAdFrequency),
                Pair("feedNativeAdpAdEnabled", feedNativeAdpAdEnabled),
                Pair("feedNativeAdpAdPageSize", feedNativeAdpAdPageSize),
                Pair("feedNativeAdpAdCTA", feedNativeAdpAdCTA),
                Pair("feedNativeAdpAdColor", feedNativeAdpAdColorScheme),
                Pair("feedNativeAdpAdColorText", feedNativeAdpAdTextColor),
                Pair("feedNativeAdpAdImage", feedNativeAdpAdImage))

        // shieldScreen entries are merged only for the shield launcher build; putAll overwrites
        // any home entry that has the same key.
        if (LauncherUtils.isShieldLauncher()) {
            home.putAll(shieldScreen)
        }


        return home
    }

    fun getFeaturedArticleTag(): String {
        // fetch(0) only starts an asynchronous fetch with no cache age. The string returned comes
        // from the values already active, since nothing here waits for that fetch or activates its
        // result.
        remoteConfig.fetch(0)
        return remoteConfig.getString("featured_content_tag")
    }

}
