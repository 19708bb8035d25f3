/*
 * Declares a bodyless class implementing SearchFeedItem, so it can serve as a feed item.
 */
package com.veldaren.rocketl.localsearch.model

import com.veldaren.rocketl.localsearch.base.SearchFeedItem

class KeywordBlockItem : SearchFeedItem
