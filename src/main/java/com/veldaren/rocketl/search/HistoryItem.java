/*
 * A value object holding a URL, a title, an optional bitmap and two integer ids, usable as both a
 * feed item and a search feed item. Sorting uses the title alone, while equality and hashing cover
 * all five fields, so items that sort as equal can still be unequal.
 */
package com.veldaren.rocketl.search;

import android.graphics.Bitmap;

import com.veldaren.rocketl.localsearch.base.SearchFeedItem;
import com.veldaren.rocketl.views.adfeed.interfaces.FeedItem;

public class HistoryItem implements Comparable<HistoryItem>, FeedItem, SearchFeedItem {
	private int mId = 0;
	private String mUrl = "";
	private String mTitle = "";
	private Bitmap mBitmap = null;
	private int mImageId = 0;

	public HistoryItem() {
	}

	public HistoryItem(String url, String title) {
		mUrl = url;
		mTitle = title;
		mBitmap = null;

	}

	public int getImageId() {
		return (mImageId);
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() { return (mTitle);  }

	public String toString() {
		return mTitle;
	}

	/**
	 * Plain case-sensitive String order: "Apple" sorts before "apple", and two items with the same
	 * title return 0 even if their URLs differ.
	 */
	public int compareTo(HistoryItem searchHistoryItem) {
		return this.mTitle.compareTo(searchHistoryItem.mTitle);
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if ((o == null) || (HistoryItem.class != o.getClass())) {
			return false;
		}

		final HistoryItem that = (HistoryItem) o;

		if (this.mId != that.mId) return false;
		if (this.mImageId != that.mImageId) return false;
		if ((this.mBitmap != null ? !this.mBitmap.equals(that.mBitmap) : that.mBitmap != null)
				|| !mTitle.equals(that.mTitle)
				|| !mUrl.equals(that.mUrl)) return false;

		return true;
	}

	public int hashCode() {
		int result = mId;
		result = 31 * result + mUrl.hashCode();
		result = 31 * result + mTitle.hashCode();
		result = 31 * result + ((mBitmap != null) ? mBitmap.hashCode() : 0);
		result = 31 * result + mImageId;
		return result;
	}
}
