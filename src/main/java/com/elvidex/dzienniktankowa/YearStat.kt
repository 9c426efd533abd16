/*
 * Holds one year's fuel totals as mutable sums, plus a read-only map of MonthStat values keyed by
 * Int.
 */
package com.elvidex.dzienniktankowa

data class YearStat(
    val year: Int,
    var totalCost: Double,
    var totalLiters: Double,
    var totalDistance: Double,
    var litersInClosedCycles: Double,
    val months: Map<Int, MonthStat>
)
