package com.veldaren.rocketl.views.adfeed.interfaces;

/**
 * A row of an ad feed.
 */
public interface FeedItem {
}
