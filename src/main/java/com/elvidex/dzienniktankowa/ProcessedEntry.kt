/*
 * Pairs a FuelEntry with derived trip, consumption and cost figures, each nullable and so possibly
 * absent.
 */
package com.elvidex.dzienniktankowa

data class ProcessedEntry(
    val original: FuelEntry,
    val tripDistance: Double?,
    val distance: Double?,
    val consumption: Double?,
    val consumedLiters: Double?,
    val consumedCost: Double?
)
