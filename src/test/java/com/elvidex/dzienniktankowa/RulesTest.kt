/*
 * Feeds processEntries fixed fill-ups and checks the order it returns, its trips, closed cycles
 * and litre and cost sums, and how a trip above the limit breaks a cycle.
 */
package com.elvidex.dzienniktankowa

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {
    private val entries = listOf(
        FuelEntry("1", 1, 1000.0, 40.0, 6.0, true),
        FuelEntry("2", 2, 1300.0, 15.0, 5.0, false),
        FuelEntry("3", 3, 1700.0, 25.0, 6.0, true),
        FuelEntry("4", 4, 3500.0, 30.0, 6.0, true),
        FuelEntry("5", 5, 3900.0, 20.0, 6.0, true)
    )

    @Test
    fun fullTankCyclesCloseAcrossPartialFillUpsAndBreakOnMissedRecords() {
        // Shuffled input shows that the odometer order is rebuilt; the result comes back by date,
        // newest first.
        val processed = processEntries(entries.shuffled(), 1500)
        assertEquals(listOf("5", "4", "3", "2", "1"), processed.map { it.original.id })
        val byId = processed.associateBy { it.original.id }
        assertNull(byId.getValue("1").tripDistance)
        assertNull(byId.getValue("2").consumption)
        with(byId.getValue("3")) {
            // Cycle from 1000 to 1700 km: 15 + 25 = 40 l and 15 × 5 + 25 × 6 = 225.
            assertEquals(listOf(400.0, 700.0, 40.0, 225.0), listOf(tripDistance, distance, consumedLiters, consumedCost))
            assertEquals(40.0 / 700 * 100, consumption!!, 1e-9)
        }
        // The 1800 km trip exceeds 1500, so this fill-up closes no cycle but starts the next one.
        with(byId.getValue("4")) {
            assertEquals(1800.0, tripDistance)
            assertNull(distance)
            assertNull(consumption)
        }
        // 20 l over 400 km gives 5.0.
        assertEquals(5.0, byId.getValue("5").consumption!!, 1e-9)
        // With a 2000 km limit the 1800 km trip counts, so entry 4, second by date, closes a cycle
        // of 30 l.
        assertEquals(30.0 / 1800 * 100, processEntries(entries, 2000)[1].consumption!!, 1e-9)
    }
}
