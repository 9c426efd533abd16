/*
 * Room entity for one refuel; the default id is the creation time in milliseconds as text.
 */
package com.elvidex.dzienniktankowa

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Constructor parameters map to columns of fuel_entries.
 */
@Entity(tableName = "fuel_entries")
data class FuelEntry(
    @PrimaryKey val id: String = System.currentTimeMillis().toString(),
    val date: Long = System.currentTimeMillis(),
    val odometer: Double,
    val liters: Double,
    val pricePerLiter: Double,
    val isFullTank: Boolean,
    val receiptUri: String? = null
) {
    // Liczone raz przy tworzeniu obiektu, nie zapisywane w bazie
    @Ignore
    val totalCost: Double = liters * pricePerLiter
}
