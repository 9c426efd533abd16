package com.elvidex.dzienniktankowa

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Derives trips and full-tank cycles in odometer order and returns them newest first. A trip
 * above maxDistanceLimit is a missed record: it breaks the cycle that was open.
 */
fun processEntries(entries: List<FuelEntry>, maxDistanceLimit: Int): List<ProcessedEntry> {
    val sorted = entries.sortedBy { it.odometer }
    var lastFull: FuelEntry? = null
    var liters = 0.0
    var cost = 0.0
    return sorted.mapIndexed { i, entry ->
        val trip = if (i == 0) null else entry.odometer - sorted[i - 1].odometer
        if (trip != null && trip > maxDistanceLimit) lastFull = null
        liters += entry.liters
        cost += entry.totalCost
        var processed = ProcessedEntry(entry, trip, null, null, null, null)
        if (entry.isFullTank) {
            lastFull?.let {
                val distance = entry.odometer - it.odometer
                val consumption = if (distance > 0) liters / distance * 100 else null
                processed = processed.copy(distance = distance, consumption = consumption, consumedLiters = liters, consumedCost = cost)
            }
            lastFull = entry
            liters = 0.0
            cost = 0.0
        }
        processed
    }.asReversed().sortedByDescending { it.original.date }
}

/**
 * Groups fill-ups by year and month of their date, newest first; only trips within
 * maxDistanceLimit count towards the distance.
 */
fun buildYearStats(processed: List<ProcessedEntry>, maxDistanceLimit: Int, lang: String): List<YearStat> {
    val calendar = Calendar.getInstance()
    val monthFormat = SimpleDateFormat("LLLL", Locale(lang))
    return processed.groupBy { calendar.timeInMillis = it.original.date; calendar.get(Calendar.YEAR) }
        .map { (year, yearEntries) ->
            val months = mutableMapOf<Int, MonthStat>()
            yearEntries.forEach { p ->
                calendar.timeInMillis = p.original.date
                val month = months.getOrPut(calendar.get(Calendar.MONTH)) {
                    MonthStat(calendar.get(Calendar.MONTH), monthFormat.format(Date(p.original.date)).replaceFirstChar { it.uppercase() }, 0.0, 0.0, 0.0, 0.0)
                }
                month.totalCost += p.original.totalCost
                month.totalLiters += p.original.liters
                p.tripDistance?.takeIf { it <= maxDistanceLimit }?.let { month.totalDistance += it }
                month.litersInClosedCycles += p.consumedLiters ?: 0.0
            }
            YearStat(year, months.values.sumOf { it.totalCost }, months.values.sumOf { it.totalLiters },
                months.values.sumOf { it.totalDistance }, months.values.sumOf { it.litersInClosedCycles }, months)
        }.sortedByDescending { it.year }
}

/** Litres per 100 km over the distance: all fuel for "budget", closed cycles only for "precise". */
fun averageConsumption(totalLiters: Double, litersInClosedCycles: Double, totalDistance: Double, calcMode: String): Double? =
    if (totalDistance > 0) (if (calcMode == "precise") litersInClosedCycles else totalLiters) / totalDistance * 100 else null
