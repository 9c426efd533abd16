/*
 * Draws the statistics cards: a year card with its number in white and a month card with its name
 * in black, both filled by StatsLines from the totals that buildYearStats summed. The two public
 * functions take their arguments in different orders, so callers must match each signature.
 */
package com.elvidex.dzienniktankowa

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun StatsYearContent(lang: String, ys: YearStat, calcMode: String, currency: String) {
    Column(Modifier.padding(12.dp)) {
        Text("${ys.year}", color = Color.White, fontWeight = FontWeight.Bold)
        StatsLines(lang, ys.totalCost, ys.totalLiters, ys.totalDistance, ys.litersInClosedCycles, calcMode, currency, Color.White)
    }
}

@Composable
fun StatsMonthContent(ms: MonthStat, currency: String, lang: String, calcMode: String) {
    Column(Modifier.padding(12.dp)) {
        Text(ms.monthName, fontWeight = FontWeight.Bold)
        StatsLines(lang, ms.totalCost, ms.totalLiters, ms.totalDistance, ms.litersInClosedCycles, calcMode, currency, Color.Black)
    }
}

@Composable
private fun StatsLines(
    lang: String, cost: Double, liters: Double, distance: Double, closedLiters: Double,
    calcMode: String, currency: String, color: Color
) {
    // Budget or precise mode decides which litres are averaged; a zero distance gives null.
    val average = averageConsumption(liters, closedLiters, distance, calcMode)
    Text(tr(lang, "Cost", "Koszt") + ": ${cost.format2()} $currency", color = color)
    Text(tr(lang, "Liters", "Litry") + ": ${liters.format2()} l", color = color)
    // toLong drops the fraction of the summed distance.
    Text(tr(lang, "Distance", "Dystans") + ": ${distance.toLong()} km", color = color)
    // Null average prints "-", as for a year whose only fill-up has no counted trip.
    Text(tr(lang, "Average", "Średnie spalanie") + ": " + (average?.let { "${it.format2()} l/100 km" } ?: "-"), color = color)
}
