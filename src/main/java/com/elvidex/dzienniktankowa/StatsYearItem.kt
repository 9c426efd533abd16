/*
 * Draws one statistics year as a lazy-list item: a blue header card with the year's totals, then
 * one bordered card per month. Invoking StatsYearItem with an index picks that YearStat and passes
 * lang, calcMode and currency unchanged to StatsYearContent and StatsMonthContent.
 */
package com.elvidex.dzienniktankowa

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Renders a year header card followed by the per-month cards, newest month first.
 */
class StatsYearItem(
    private val items: List<YearStat>,
    private val lang: String,
    private val calcMode: String,
    private val currency: String
) {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val ys = items[i]
        Card(
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1D4ED8)),
            elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
        ) { StatsYearContent(lang = lang, ys = ys, calcMode = calcMode, currency = currency) }
        // Months are ordered by monthIndex, highest first, so indices 3, 11 and 7 render as 11, 7,
        // 3; a year with no months shows only its header card.
        ys.months.values.sortedByDescending { it.monthIndex }.forEach { ms ->
            Card(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = cardWhite),
                border = BorderStroke(1.dp, inputBg),
            ) { StatsMonthContent(ms = ms, currency = currency, lang = lang, calcMode = calcMode) }
        }
    }
}
