package com.elvidex.dzienniktankowa

import androidx.room.RoomDatabase

/**
 * Room builds the implementation, and callers reach the DAO only through fuelDao.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun fuelDao(): FuelDao
}
