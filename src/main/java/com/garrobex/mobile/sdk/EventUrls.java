/*
 * Mutable set of URL lists, one per ad or video lifecycle event. Each list starts as an empty
 * array, so readers can iterate any field without a null check unless that field is reassigned.
 */
package com.garrobex.mobile.sdk;

public final class EventUrls {

		public String[] adRequest = {};

		public String[] adRequested = {};

		public String[] adReceived = {};

		public String[] adFailed = {};

		public String[] adPrefetched = {};

		public String[] adFinished = {};

		public String[] videoViewStart = {};

		public String[] videoError = {};

		public String[] videoSkip = {};

		public String[] videoCanplayThrough = {};

		public String[] videoStarted = {};

		public String[] videoCompleted = {};

		public String[] videoViewStop = {};

		public String[] videoPosition = {};

		public String[] videoFirstQuartile = {};

		public String[] videoSecondQuartile = {};

		public String[] videoThirdQuartile = {};

		public String[] videoBufferEnd = {};

		public String[] videoClicked = {};

}
