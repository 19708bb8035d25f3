/*
 * Maps an ad placement to an interstitial ad unit ID string, choosing a per-variant table
 * according to which launcher flavour LauncherUtils reports. Each table reads IDs from string
 * resources through a weakly held Context, and some variants let the ExperimentManager supply its
 * own non-blank ID for a placement instead. The messenger variant also consults
 * SettingsItemPresenter and yields an empty string when the user is ad-free. Callers get null when
 * the Context has been cleared and an empty string for placements a variant does not map, so both
 * results need handling before an ad is requested.
 */
package com.veldaren.rocketl.ads

import android.content.Context
import android.content.res.Resources
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.experiments.ExperimentManager
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.LauncherUtils
import java.lang.ref.WeakReference

/**
 * Returns the appropriate admob ad unit ID for the current application variant
 */
class AdmobInterstitialManagerUtils(private val context: Context) {

    /**
     * Resource lookups go through this weak reference. Once the referent is cleared, resources is
     * null and each resource-backed branch below returns null instead of throwing.
     */
    private var contextReference: WeakReference<Context> = WeakReference(context)
    /**
     * Fetched once from the LauncherAppState singleton at construction. The experiment-provided
     * IDs are then read from this instance on each call.
     */
    private var experimentManager: ExperimentManager = LauncherAppState.getInstance().experimentManager
    /**
     * Only the messenger table reads this, and only for the ad-free check.
     */
    private val settingsItemPresenter: SettingsItemPresenter = SettingsItemPresenter.getInstance(context)

    /**
     * The checks run in order and the first matching flavour wins, so if more than one
     * LauncherUtils flag were true the earlier branch would decide. The default table is used only
     * when none match. The result is null when the Context is gone, empty when the chosen table
     * has no entry for the placement, and otherwise the ID.
     */
    fun getAdUnitId(placement: Placement) =
            when {
                LauncherUtils.isEmailLauncher() -> getEmailAdUnitId(placement)
                LauncherUtils.isMessengerHomeLauncher() -> getMessengerAdUnitId(placement)
                LauncherUtils.isMessengerLiteLauncher() -> getMessengerLiteAdUnitId(placement)
                LauncherUtils.isSportsLauncher() -> getSportsAdUnitId(placement)
                else -> getDefaultAdUnitId(placement)
            }

    /**
     * This is a plain resource table with no experiment overrides. Placements outside these eight,
     * such as INBOX_INTERSTITIAL or SPORTS, fall through to the empty string.
     */
    private fun getDefaultAdUnitId(placement: Placement): String? {
        val resources = contextReference.get()?.resources

        return when (placement) {
            Placement.NEWS_TAB -> resources?.getString(R.string.admob_news_tab_interstitial_unit_id)
            Placement.SEARCH -> resources?.getString(R.string.admob_search_interstitial_unit_id)
            Placement.HOME_BUTTON_SEARCH -> resources?.getString(R.string.admob_home_button_search_interstitial_unit_id)
            Placement.WEATHER_TAB -> resources?.getString(R.string.admob_weather_tab_interstitial_unit_id)
            Placement.UNIQUE_CONTENT -> resources?.getString(R.string.admob_unique_content_interstitial_unit_id)
            Placement.STORE -> resources?.getString(R.string.admob_store_interstitial_unit_id)
            Placement.WALKTHROUGH-> resources?.getString(R.string.admob_walkthrough_interstitial_unit_id)
            Placement.OAUTH_FALLBACK -> resources?.getString(R.string.admob_oauth_fallback_interstitial_unit_id)
            else -> ""
        }
    }

    /**
     * This table covers the same placements as the default table. SEARCH, HOME_BUTTON_SEARCH and
     * UNIQUE_CONTENT first ask the ExperimentManager before falling back to resources.
     */
    private fun getEmailAdUnitId(placement: Placement): String? {
        val resources = contextReference.get()?.resources

        return when (placement) {
            Placement.NEWS_TAB -> resources?.getString(R.string.admob_news_tab_interstitial_unit_id)
            //  If the experiment manager provides a custom search ad unit, use that instead
            Placement.SEARCH -> {
                val searchAdUnitId = experimentManager.emailSearchAdId
                // isNullOrBlank treats null, empty and whitespace-only values alike. For example,
                // an experiment value of three spaces is ignored and the bundled search ID is
                // returned, while any value containing a visible character replaces it.
                if (searchAdUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_search_interstitial_unit_id)
                } else {
                    experimentManager.emailSearchAdId
                }
            }
            // The home-button search override uses its own experiment field, separate from the
            // search one, so the two placements can carry different IDs.
            Placement.HOME_BUTTON_SEARCH -> {
                val homeBtnSearchAdUnitId = experimentManager.emailHomeBtnSearchAdId
                if (homeBtnSearchAdUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_home_button_search_interstitial_unit_id)
                } else {
                    experimentManager.emailHomeBtnSearchAdId
                }
            }
            Placement.WEATHER_TAB -> resources?.getString(R.string.admob_weather_tab_interstitial_unit_id)
            Placement.UNIQUE_CONTENT -> {
                val uniqueContentAdUnitId = experimentManager.emailUniqueContentAdId
                if (uniqueContentAdUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_unique_content_interstitial_unit_id)
                } else {
                    experimentManager.emailUniqueContentAdId
                }
            }
            Placement.STORE -> resources?.getString(R.string.admob_store_interstitial_unit_id)
            Placement.WALKTHROUGH-> resources?.getString(R.string.admob_walkthrough_interstitial_unit_id)
            Placement.OAUTH_FALLBACK -> resources?.getString(R.string.admob_oauth_fallback_interstitial_unit_id)
            else -> ""
        }
    }

    /**
     * This is the widest table, adding INBOX_INTERSTITIAL and three article placements. It has
     * experiment overrides for search, unique content and the article placements.
     */
    private fun getMessengerAdUnitId(placement: Placement): String? {
        val resources = contextReference.get()?.resources
        val adFree = settingsItemPresenter.isAdFree

        // The ad-free check comes before the placement lookup. An ad-free user therefore gets an
        // empty string for every placement, including those with experiment overrides, and gets it
        // even when the Context has been cleared.
        if (adFree) {
            return ""
        }

        return when (placement) {
            Placement.NEWS_TAB -> resources?.getString(R.string.admob_news_tab_interstitial_unit_id)
            Placement.SEARCH -> {
                val searchAdUnitId = experimentManager.messengerSearchAdId
                if (searchAdUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_search_interstitial_unit_id)
                } else {
                    experimentManager.messengerSearchAdId
                }
            }

            // Unlike the email table, home-button search here has no experiment override and comes
            // straight from resources.
            Placement.HOME_BUTTON_SEARCH -> resources?.getString(R.string.admob_home_button_search_interstitial_unit_id)
            Placement.WEATHER_TAB -> resources?.getString(R.string.admob_weather_tab_interstitial_unit_id)
            Placement.UNIQUE_CONTENT -> {
                val uniqueContentAdUnitId = experimentManager.messengerUniqueContentAdId
                if (uniqueContentAdUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_unique_content_interstitial_unit_id)
                } else {
                    experimentManager.messengerUniqueContentAdId
                }
            }

            Placement.STORE -> resources?.getString(R.string.admob_store_interstitial_unit_id)

            Placement.WALKTHROUGH-> resources?.getString(R.string.admob_walkthrough_interstitial_unit_id)

            Placement.OAUTH_FALLBACK -> resources?.getString(R.string.admob_oauth_fallback_interstitial_unit_id)

            // INBOX_INTERSTITIAL is mapped only in this table; every other variant returns an
            // empty string for it.
            Placement.INBOX_INTERSTITIAL -> resources?.getString(R.string.admob_right_swipe_inbox_interstitial_unit_id)

            // Each article placement follows the same pattern: a non-blank experiment value wins,
            // otherwise the bundled resource ID is used. ARTICLE_AD_FEED_SEARCH_BAR falls back to
            // the notification-panel search-bar resource.
            Placement.ARTICLE_NOTIFICATION_PANEL_CLICK -> {
                val adUnitId = experimentManager.messengerArticleInterstitialMenuClick
                if (adUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_article_notification_panel_click_interstitial_unit_id)
                } else {
                    experimentManager.messengerArticleInterstitialMenuClick
                }
            }

            Placement.ARTICLE_NOTIFICATION_PANEL_SWIPE_DOWN -> {
                val adUnitId = experimentManager.messengerArticleInterstitialSwipeDown
                if (adUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_article_notification_panel_swipe_down_interstitial_unit_id)
                } else {
                    experimentManager.messengerArticleInterstitialSwipeDown
                }
            }

            Placement.ARTICLE_AD_FEED_SEARCH_BAR -> {
                val adUnitId = experimentManager.messengerArticleInterstitialSearchBar
                if (adUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_article_notification_panel_search_bar_interstitial_unit_id)
                } else {
                    experimentManager.messengerArticleInterstitialSearchBar
                }
            }

            else -> ""
        }
    }

    /**
     * The lite variant maps the three article placements from resources only, and UNIQUE_CONTENT
     * is its sole experiment override. It has no ad-free check and no INBOX_INTERSTITIAL entry.
     */
    private fun getMessengerLiteAdUnitId(placement: Placement): String? {
        val resources = contextReference.get()?.resources

        return when (placement) {
            Placement.NEWS_TAB -> resources?.getString(R.string.admob_news_tab_interstitial_unit_id)
            Placement.SEARCH -> resources?.getString(R.string.admob_search_interstitial_unit_id)
            Placement.HOME_BUTTON_SEARCH -> resources?.getString(R.string.admob_home_button_search_interstitial_unit_id)
            Placement.WEATHER_TAB -> resources?.getString(R.string.admob_weather_tab_interstitial_unit_id)
            Placement.UNIQUE_CONTENT -> {
                val uniqueContentAdUnitId = experimentManager.messengerLiteUniqueContentAdId
                if (uniqueContentAdUnitId.isNullOrBlank()) {
                    resources?.getString(R.string.admob_unique_content_interstitial_unit_id) // TODO: What should the ID be?
                } else {
                    experimentManager.messengerLiteUniqueContentAdId
                }
            }

            Placement.STORE -> resources?.getString(R.string.admob_store_interstitial_unit_id)

            Placement.WALKTHROUGH-> resources?.getString(R.string.admob_walkthrough_interstitial_unit_id)

            Placement.OAUTH_FALLBACK -> resources?.getString(R.string.admob_oauth_fallback_interstitial_unit_id)

            Placement.ARTICLE_NOTIFICATION_PANEL_CLICK -> resources?.getString(R.string.admob_article_notification_panel_click_interstitial_unit_id)

            Placement.ARTICLE_NOTIFICATION_PANEL_SWIPE_DOWN -> resources?.getString(R.string.admob_article_notification_panel_swipe_down_interstitial_unit_id)

            Placement.ARTICLE_AD_FEED_SEARCH_BAR -> resources?.getString(R.string.admob_article_notification_panel_search_bar_interstitial_unit_id)
            else -> ""
        }
    }

    /**
     * The sports table maps only five placements, including FANCAM_INTERSTITIAL, which no other
     * table handles. NEWS_TAB, WEATHER_TAB, STORE, HOME_BUTTON_SEARCH and the rest return an empty
     * string here.
     */
    private fun getSportsAdUnitId(placement: Placement): String? {
        val resources = contextReference.get()?.resources

        return when (placement) {
            Placement.SEARCH -> resources?.getString(R.string.admob_search_interstitial_unit_id)
            Placement.WALKTHROUGH-> resources?.getString(R.string.admob_walkthrough_interstitial_unit_id)
            Placement.FANCAM_INTERSTITIAL -> resources?.getString(R.string.admob_fancamera_interstitial_unit_id)
            Placement.UNIQUE_CONTENT -> resources?.getString(R.string.admob_unique_content_interstitial_unit_id)
            Placement.SPORTS -> "ca-app-pub-0000000000000000/0000000000" // TODO: Create placement ID for sports and add to strings.xml
            else -> ""
        }
    }
}
