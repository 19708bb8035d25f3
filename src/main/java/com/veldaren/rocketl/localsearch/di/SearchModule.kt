/*
 * Builds the local-search providers and the search presenter by hand, creating a new
 * implementation object on every call with nothing cached, so callers that want one shared
 * instance must keep the result themselves. The constructor's context and placement are the only
 * shared state: the context goes to the SMS, history, contacts and branch providers, and the
 * placement goes to the ad and branch providers. Callers build the providers first and then hand
 * them to provideSearchPresenter, which passes them into a SearchPresenterImpl.
 */
package com.veldaren.rocketl.localsearch.di

import android.content.Context

import com.veldaren.rocketl.ads.Placement
import com.veldaren.rocketl.localsearch.BranchProviderImpl
import com.veldaren.rocketl.localsearch.ContactsProviderImpl
import com.veldaren.rocketl.localsearch.HistoryProviderImpl
import com.veldaren.rocketl.localsearch.SearchContract
import com.veldaren.rocketl.localsearch.SearchPresenterImpl
import com.veldaren.rocketl.localsearch.providers.AdProviderImpl
import com.veldaren.rocketl.localsearch.providers.AppProviderImpl
import com.veldaren.rocketl.localsearch.providers.KeywordProviderImpl
import com.veldaren.rocketl.localsearch.providers.NewsProviderImpl
import com.veldaren.rocketl.localsearch.providers.SmsProviderImpl
import com.veldaren.rocketl.localsearch.providers.SuggestionsProviderImpl

/**
 * Both constructor values are passed unchanged into the providers built below.
 */
class SearchModule(private val context: Context, private val location: Placement) {

    fun provideAppProvider(): SearchContract.AppProvider {
         return AppProviderImpl()
    }

    fun keywordProvider(): SearchContract.KeywordProvider {
         return KeywordProviderImpl()
    }

    /**
     * The ad provider is the only one built from the placement alone, with no context.
     */
    fun provideAdProvider(): SearchContract.AdFeedProvider {
         return AdProviderImpl(location)
    }

    fun provideNewsProvider(): SearchContract.NewsProvider {
         return NewsProviderImpl()
    }

    fun provideSmsProvider(): SearchContract.SmsProvider {
         return SmsProviderImpl(context)
    }

    fun provideSuggestionsProvider(): SearchContract.SearchSuggestionsProvider {
         return SuggestionsProviderImpl()
    }

    fun provideHistoryProvider(): SearchContract.HistoryProvider {
         return HistoryProviderImpl(context)
    }

    fun provideContactsProvider(): SearchContract.ContactsProvider {
         return ContactsProviderImpl(context)
    }

    /**
     * Branch suggestions are the only provider that needs both the context and the placement.
     */
    fun provideBranchSuggestions(): SearchContract.BranchProvider {
         return BranchProviderImpl(context, location)
    }

    /**
     * Takes already built providers instead of calling the provide methods itself, so a caller can
     * reuse or replace any of them, for example with test doubles.
     */
    fun provideSearchPresenter(
            appProvider: SearchContract.AppProvider,
            keywordProvider: SearchContract.KeywordProvider,
            adFeedProvider: SearchContract.AdFeedProvider,
            newsProvider: SearchContract.NewsProvider,
            searchSuggestionsProvider: SearchContract.SearchSuggestionsProvider,
            smsProvider: SearchContract.SmsProvider,
            historyProvider: SearchContract.HistoryProvider,
            contactsProvider: SearchContract.ContactsProvider,
            branchProvider: SearchContract.BranchProvider

    ): SearchContract.Presenter {
        // Named arguments bind each provider to the matching constructor parameter whatever the
        // order of the arguments.
        return SearchPresenterImpl(
            appProvider = appProvider,
                keywordProvider = keywordProvider,

                historyProvider = historyProvider,
                searchSuggestionsProvider = searchSuggestionsProvider,
                smsProvider = smsProvider,
                contactsProvider = contactsProvider,
                branchProvider = branchProvider
        )
    }
}
