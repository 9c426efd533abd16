/*
 * Holds one month's fuel totals; cost, liters, distance and closed-cycle liters are mutable, so
 * they can be summed in place.
 */
package com.elvidex.dzienniktankowa

data class MonthStat(
    val monthIndex: Int,
    val monthName: String,
    var totalCost: Double,
    var totalLiters: Double,
    var totalDistance: Double,
    var litersInClosedCycles: Double
)
