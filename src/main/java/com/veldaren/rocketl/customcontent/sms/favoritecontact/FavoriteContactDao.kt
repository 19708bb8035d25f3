/*
 * Room queries on favorite_contact keyed by contactAddress: a lookup by address, a LIKE search
 * over name or address sorted by name, an insert and a delete.
 */
package com.veldaren.rocketl.customcontent.sms.favoritecontact

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoriteContactDao {

    @Query("SELECT * FROM favorite_contact WHERE contactAddress = :address LIMIT 1")
    fun getContact(address: String): FavoriteContact?

    @Query("SELECT * FROM favorite_contact WHERE contactName LIKE :query OR contactAddress LIKE :query ORDER BY contactName LIMIT :limit")
    fun searchContacts(query: String, limit: Int): List<FavoriteContact>

    /**
     * With the unique address index, inserting a contact for a stored address replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contact: FavoriteContact)

    @Query("DELETE FROM favorite_contact WHERE contactAddress = :address")
    fun delete(address: String)
}
