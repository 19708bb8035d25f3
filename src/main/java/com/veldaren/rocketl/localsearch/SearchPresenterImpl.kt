/*
 * Concrete presenter that takes the seven search providers and hands them, unchanged and in the
 * same order, to SearchContract.Presenter, adding no members or behaviour of its own.
 */
package com.veldaren.rocketl.localsearch

class SearchPresenterImpl(
    appProvider: SearchContract.AppProvider,
    keywordProvider: SearchContract.KeywordProvider,
    historyProvider: SearchContract.HistoryProvider,
    searchSuggestionsProvider: SearchContract.SearchSuggestionsProvider,
    smsProvider: SearchContract.SmsProvider,
    contactsProvider: SearchContract.ContactsProvider,
    branchProvider: SearchContract.BranchProvider
) : SearchContract.Presenter(
    appProvider,
    keywordProvider,
    historyProvider,
    searchSuggestionsProvider,
    smsProvider,
    contactsProvider,
    branchProvider
)
