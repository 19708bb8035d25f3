/*
 * Lists the 21 screens and flows that can carry an ad or an offer. In every entry the location
 * string is the constant's name in lower case, STORE giving "store" and APPS_DRAWER giving
 * "apps_drawer", so a reported location can be matched back to its constant by upper-casing it.
 */
package com.veldaren.rocketl.ads

/**
 * Where in the app an ad or an offer is shown; location is the name tracking reports.
 */
enum class Placement(val location: String) {
    STORE("store"),
    SEARCH("search"),
    HOME_BUTTON_SEARCH("home_button_search"),
    NEWS_TAB("news_tab"),
    WEATHER_TAB("weather_tab"),
    TASK_TAB("task_tab"),
    REMINDER_TAB("reminder_tab"),
    SPORTS("sports"),
    SPORTS_SEARCH("sports_search"),
    WALKTHROUGH("walkthrough"),
    UNIQUE_CONTENT("unique_content"),
    OAUTH_FALLBACK("oauth_fallback"),
    NOTIFICATION_PANEL("notification_panel"),
    ARTICLE_AD_FEED_SEARCH_BAR("article_ad_feed_search_bar"),
    ARTICLE_NOTIFICATION_PANEL_CLICK("article_notification_panel_click"),
    ARTICLE_NOTIFICATION_PANEL_SWIPE_DOWN("article_notification_panel_swipe_down"),
    INBOX_INTERSTITIAL("inbox_interstitial"),
    ADMOB_NATIVE_INBOX("admob_native_inbox"),
    APPS_DRAWER("apps_drawer"),
    APP_VIEW_CUSTOM_EVENT("app_view_custom_event"),
    FANCAM_INTERSTITIAL("fancam_interstitial")
}
