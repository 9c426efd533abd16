/*
 * Data access for fuel entries; the list query is observable and re-emits after table changes.
 */
package com.elvidex.dzienniktankowa

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FuelDao {
    @Query("SELECT * FROM fuel_entries ORDER BY date DESC")
    fun getAllEntries(): Flow<List<FuelEntry>>

    /**
     * An entry whose id already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntry(entry: FuelEntry)

    @Delete
    fun deleteEntry(entry: FuelEntry)

    @Query("DELETE FROM fuel_entries")
    fun deleteAllEntries()
}
