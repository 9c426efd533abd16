/*
 * Drives the app through its Polish interface: switching tabs, adding, refusing and editing
 * fill-ups, confirming deletions, and checking the history and statistics texts against worked
 * numbers. Entries are either typed into the form or saved directly through the view model with
 * saveAndWait, and each check reads the text the screen shows.
 */
package com.elvidex.dzienniktankowa

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class FuelLogTest : AppTest() {
    /**
     * Collects the full text of every node containing prefix, in the order the semantics tree
     * lists them.
     */
    private fun texts(prefix: String) =
        rule.onAllNodesWithText(prefix, substring = true).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }

    @Test
    fun startShowsEveryScreen() {
        // Only prints the tree; the test passes as long as each tab opens and the labels checked
        // here exist.
        println(rule.onRoot().printToString())
        click("Dodaj")
        rule.onNodeWithText("Stan licznika (km)").assertExists()
        click("Statystyki")
        click("Ustawienia")
        rule.onNodeWithText("Waluta").assertExists()
        click("Historia")
    }

    @Test
    fun addRefusesAnEmptyFieldAndSavesAFullForm() {
        click("Dodaj")
        // Empty litres make the form refuse with a toast, while the comma in "6,5" is accepted
        // once the other fields are valid.
        fillForm("2024-03-01", "1000", "", "6,5")
        assertEquals("Uzupełnij wszystkie pola liczbami.", ShadowToast.getTextOfLatestToast())
        type("Litry", "40")
        click("Zapisz")
        await { vm.entries.size == 1 }
        val saved = vm.entries.single()
        assertEquals(listOf(day("2024-03-01"), 1000.0, 40.0, 6.5, true),
            listOf(saved.date, saved.odometer, saved.liters, saved.pricePerLiter, saved.isFullTank))
        // 40 l at 6.5 per litre gives 260.00.
        rule.onNodeWithText("Koszt: 260.00 PLN").assertExists()
    }

    /**
     * Saving an edited entry keeps the same id, so the row is replaced rather than duplicated.
     */
    @Test
    fun editChangesTheSameRow() {
        click("Dodaj")
        fillForm("2024-03-01", "1000", "40", "6.5")
        await { vm.entries.size == 1 }
        val id = vm.entries.single().id
        click("Edytuj")
        type("Litry", "30")
        click("Zapisz")
        await { vm.entries.singleOrNull()?.liters == 30.0 }
        assertEquals(id, vm.entries.single().id)
    }

    @Test
    fun deleteAsksFirstAndRemovesTheReceipt() {
        val receipt = File(rule.activity.filesDir, "receipt.jpg").apply { writeText("jpg") }
        saveAndWait(entry("2024-03-01", 1000.0, 40.0, receiptUri = Uri.fromFile(receipt).toString()))
        click("Usuń")
        click("Anuluj")
        assertTrue(receipt.exists() && vm.entries.size == 1)
        click("Usuń")
        click("Tak")
        await { vm.entries.isEmpty() && !receipt.exists() }
    }

    @Test
    fun historyShowsNewestFirstWithTripsAndConsumption() {
        // Cycle from the full 10000 km fill-up to the full 10700 km one: 15 + 25 = 40 l over 700
        // km gives 5.71 l/100 km; the last trip is 10700 - 10300 = 400 km and costs 25 × 6 =
        // 150.00.
        saveAndWait(entry("2024-01-01", 10000.0, 40.0), entry("2024-01-10", 10300.0, 15.0, full = false),
            entry("2024-01-20", 10700.0, 25.0))
        assertEquals(listOf("Licznik: 10700 km", "Licznik: 10300 km"), texts("Licznik").take(2))
        listOf("2024-01-20", "Litry: 25.00 l, 6.00 PLN/l", "Koszt: 150.00 PLN", "Przejechano: 400 km",
            "Spalanie: 5.71 l/100 km", "Niepełne tankowanie").forEach { rule.onNodeWithText(it).assertExists() }
    }

    /**
     * 2024 holds only January, so the year and month cards share each figure. Cost: (40 + 15 + 25)
     * × 6 = 480. The 5000 km trip from December exceeds the 1500 km limit, leaving 300 + 400 = 700
     * km; budget 80 l / 700 km gives 11.43, precise 40 l gives 5.71.
     */
    @Test
    fun statisticsGroupByYearAndMonthNewestFirst() {
        saveAndWait(entry("2023-12-01", 5000.0, 10.0, full = false), entry("2024-01-01", 10000.0, 40.0),
            entry("2024-01-10", 10300.0, 15.0, full = false), entry("2024-01-20", 10700.0, 25.0))
        click("Statystyki")
        // Four-character texts containing "20" are the year titles, newest first.
        assertEquals(listOf("2024", "2023"), texts("20").filter { it.length == 4 })
        rule.onAllNodesWithText("Koszt: 480.00 PLN").assertCountEquals(2)
        rule.onAllNodesWithText("Dystans: 700 km").assertCountEquals(2)
        rule.onAllNodesWithText("Średnie spalanie: 11.43 l/100 km").assertCountEquals(2)
        rule.onNodeWithText("Styczeń").assertExists()
        // The mode, language and currency are changed in the view model, not through the settings
        // screen, and the statistics follow at once.
        vm.updateCalcMode("precise")
        rule.onAllNodesWithText("Średnie spalanie: 5.71 l/100 km").assertCountEquals(2)
        vm.updateLanguage("en")
        vm.updateCurrency("EUR")
        rule.onNodeWithText("January").assertExists()
        rule.onAllNodesWithText("Average: 5.71 l/100 km").assertCountEquals(2)
        rule.onAllNodesWithText("Cost: 480.00 EUR").assertCountEquals(2)
    }
}
