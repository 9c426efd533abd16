/*
 * Plain fuel-log record whose total cost is recomputed from liters times price per liter on every
 * read.
 */
package com.elvidex.dziennik

data class FuelEntry(
    val id: String = System.currentTimeMillis().toString(),
    val date: Long = System.currentTimeMillis(),
    val odometer: Double,
    val liters: Double,
    val pricePerLiter: Double,
    val isFullTank: Boolean,
    val receiptImagePath: String? = null
) {
    // Liczone w locie przy każdym odczycie
    val totalCost: Double
        get() = liters * pricePerLiter
}
