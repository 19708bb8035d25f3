/*
 * Room access to the history table: fetching one row by exact keyword, writing an item with
 * insert-or-update semantics, and a LIKE search that returns at most the two most recently updated
 * rows.
 */
package com.veldaren.rocketl.localsearch.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.veldaren.rocketl.localsearch.model.HistorySuggestionItem

@Dao
/* Interface to access suggested history data in room. */
interface SuggestedHistoryDao {
    @Query("SELECT * FROM history WHERE keyword = :keyword LIMIT 1")
    fun getHistory(keyword: String): HistorySuggestionItem

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(word: HistorySuggestionItem): Long

    @Update
    fun update(word: HistorySuggestionItem)

    @Transaction
    fun insertOrUpdate(word: HistorySuggestionItem) {
        val id = insert(word)
        // With OnConflictStrategy.IGNORE, Room returns -1 when the row was skipped because of a
        // conflict, so the existing row is overwritten instead; @Transaction keeps both steps
        // atomic.
        if (id == -1L) {
            update(word)
        }
    }

    /**
     * Callers supply any wildcards themselves; SearchRepository passes "%keyword%" for a substring
     * match.
     */
    @Transaction
    @Query("SELECT * FROM history where keyword like :keyword ORDER BY updated_at DESC LIMIT 2")
    fun getHistoryListByKeyword(keyword: String): List<HistorySuggestionItem>
}
