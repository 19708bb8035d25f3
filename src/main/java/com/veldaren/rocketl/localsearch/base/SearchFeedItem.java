package com.veldaren.rocketl.localsearch.base;

/**
 * A row of the search results.
 */
public interface SearchFeedItem {
}
