/*
 * Holds one search-history entry for the search feed and lets it travel through Android Parcels.
 * writeToParcel and createFromParcel must keep the same field order: keyword, URL and source, then
 * the two nullable counters, each behind a presence flag. equals compares all five properties, so
 * two entries are equal only when every field matches.
 */
package com.veldaren.rocketl.localsearch.model

import android.os.Parcel
import android.os.Parcelable

import com.veldaren.rocketl.localsearch.base.SearchFeedItem

/**
 * The counters are var so they can change in place; because equality and the generated hashCode
 * depend on them, changing them moves an item's identity in hash-based collections.
 */
data class HistorySuggestionItem(
    val historyKeyword: String,
    val historyUrl: String?,
    val historySource: String?,
    var lastSearched: Long?,
    var timesSearched: Int?
) : Parcelable, SearchFeedItem {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(historyKeyword)
        parcel.writeString(historyUrl)
        parcel.writeString(historySource)
        // Each nullable value is preceded by a presence flag (0 = null, 1 = present)
        val lastSearched = lastSearched
        if (lastSearched == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(lastSearched)
        }
        val timesSearched = timesSearched
        if (timesSearched == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(timesSearched)
        }
    }

    /**
     * Zero means no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HistorySuggestionItem> {
        override fun createFromParcel(parcel: Parcel): HistorySuggestionItem {
            // Reads fields in write order; the keyword is asserted non-null because it is written
            // from a non-null property. A flag of 1 followed by 42L yields lastSearched 42, while
            // a flag of 0 yields null and reads nothing more.
            return HistorySuggestionItem(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() })
        }

        /**
         * The new array starts filled with nulls, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<HistorySuggestionItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is HistorySuggestionItem) {
            return false
        }
        val that = other as HistorySuggestionItem?

        if (historyKeyword != that!!.historyKeyword) {
            return false
        }

        if (historyUrl != that.historyUrl) {
            return false
        }

        if (historySource != that.historySource) {
            return false
        }

        // Nullable Long and Int compare by value through Kotlin's !=, so two nulls count as equal.
        if (lastSearched != that.lastSearched) {
            return false
        }


        if (timesSearched != that.timesSearched) {
            return false
        }

        return true
    }
}
