/*
 * Room database holding the fuel_entries table, reached through its one DAO.
 */
package com.elvidex.dzienniktankowa

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [FuelEntry::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun fuelDao(): FuelDao
}
