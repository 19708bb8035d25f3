/*
 * Declares the contract between a search results view and a presenter that gathers results from
 * several sources: apps, keywords, history, suggestions, messages, contacts and branch items. A
 * concrete presenter receives all seven providers in its constructor and implements search. It
 * reports back through the attached FeedView with either a list of feed items or an error string.
 * Each source also has a show switch and a count limit held as mutable settings.
 */
package com.veldaren.rocketl.localsearch

import com.veldaren.rocketl.AppInfo
import com.veldaren.rocketl.ads.AdManager
import com.veldaren.rocketl.ads.BuzzWordAd
import com.veldaren.rocketl.base.RxPresenter
import com.veldaren.rocketl.customcontent.sms.model.SMSContact
import com.veldaren.rocketl.localsearch.base.SearchFeedItem
import com.veldaren.rocketl.localsearch.model.BranchItem
import com.veldaren.rocketl.localsearch.model.SmsSearchItem
import com.veldaren.rocketl.localsearch.model.SuggestionItem
import com.veldaren.rocketl.search.HistoryItem
import com.veldaren.rocketl.views.adfeed.interfaces.FeedItem
import io.reactivex.Observable

interface SearchContract {
    interface FeedView {
        /**
         * Both callbacks have empty default bodies, so a view overrides only the ones it needs.
         */
        fun onSearchSuccess(items: List<SearchFeedItem>) {}

        fun onSearchError(error: String?) {}
    }

    abstract class Presenter(
        val appProvider: AppProvider,
        val keywordProvider: KeywordProvider,
        val historyProvider: HistoryProvider,
        val searchSuggestionsProvider: SearchSuggestionsProvider,
        val smsProvider: SmsProvider,
        val contactsProvider: ContactsProvider,
        val branchProvider: BranchProvider
    ) : RxPresenter() {

        // Detaching the view releases the running subscriptions
        var feedView: FeedView? = null
            set(value) {
                // Only a null assignment disposes. Swapping one non-null view for another keeps
                // the running subscriptions, which may then deliver to the new view.
                if (value == null) dispose()
                field = value
            }

        /**
         * Most sources default to showing up to 2 entries. Contacts and branch items default to 4.
         */
        var showApps: Boolean = true
        var maxAppsCount: Int = 2

        var showTrending: Boolean = true
        var maxTrendingCount: Int = 2

        /**
         * Unlike the other switches, headers are off by default.
         */
        var showHeaders: Boolean = false

        var showHistory: Boolean = true
        var maxHistoryCount: Int = 2

        var showSuggestions: Boolean = true
        var maxSuggestionCount: Int = 2

        var showMessages: Boolean = true
        var maxMessagesCount: Int = 2

        var showContacts: Boolean = true
        var maxContactsCount: Int = 4

        var showBranch: Boolean = true
        var maxBranchCount: Int = 4

        private val items = mutableListOf<FeedItem>()

        /**
         * Subclasses decide how the providers are queried and combined for the given query.
         */
        abstract fun search(query: String)

        companion object
    }

    interface AppProvider {
        fun searchApps(query: String): Observable<List<AppInfo>>
    }

    interface KeywordProvider {
        /**
         * Keywords and history take no query, unlike the other providers, so any filtering by
         * query is left to the caller.
         */
        fun getKeywords(): Observable<List<BuzzWordAd>>
    }

    interface NewsProvider

    interface AdFeedProvider {
        /**
         * Returns the manager directly rather than through an Observable.
         */
        fun getAdManager(): AdManager
    }

    interface HistoryProvider {
        fun getHistory(): Observable<List<HistoryItem>>
    }

    interface SmsProvider {
        fun searchMessages(query: String): Observable<List<SmsSearchItem>>
    }

    interface ContactsProvider {
        fun searchContacts(query: String): Observable<List<SMSContact>>
    }

    interface BranchProvider {
        fun getBranchSuggestions(query: String): Observable<List<BranchItem>>
    }

    interface SearchSuggestionsProvider {
        fun getSuggestions(query: String): Observable<List<SuggestionItem>>
    }
}
