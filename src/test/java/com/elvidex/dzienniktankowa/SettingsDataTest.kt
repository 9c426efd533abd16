/*
 * Covers the settings screen and the data files: settings that apply at once and persist, the CSV
 * export in both languages, a ZIP backup round trip with its receipts, importing an old JSON array
 * or refusing a foreign ZIP, and clearing all data after confirmation. Each file action goes
 * through the document picker and waits for the toast that ends it.
 */
package com.elvidex.dzienniktankowa

import android.app.Application
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import java.text.SimpleDateFormat
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SettingsDataTest : AppTest() {
    private val receipts get() = File(rule.activity.filesDir, "receipts")

    /** Presses a button that opens a document picker and answers it with file. */
    private fun pick(button: String, file: File, toast: String) {
        click(button)
        answerPicker(Uri.fromFile(file))
        await { ShadowToast.getTextOfLatestToast() == toast }
    }

    private fun file(name: String) = File(rule.activity.cacheDir, name)

    @Test
    fun settingsApplyAtOnceAndSurviveARestart() {
        click("Ustawienia")
        type("Waluta", "EUR")
        click("Dokładne (cykle do pełna)")
        type("Limit dystansu (km)", "dużo")
        click("Zapisz limit")
        assertEquals("Podaj liczbę całkowitą km.", ShadowToast.getTextOfLatestToast())
        assertEquals(1500, vm.maxDistanceLimit.value)
        type("Limit dystansu (km)", "2000")
        click("Zapisz limit")
        click("English")
        rule.onNodeWithText("Statistics").assertExists()
        // A fresh view model reads the stored settings, so they must have been persisted, not just
        // held in memory.
        val restarted = DziennikViewModel(vm.getApplication())
        assertEquals(listOf("EUR", "en", "precise", 2000),
            listOf(restarted.currency.value, restarted.language.value, restarted.calcMode.value, restarted.maxDistanceLimit.value))
    }

    @Test
    fun csvHasAHeaderInTheLanguageAndARowPerFillUp() {
        // Cost is 15.5 × 6 = 93; day() gives midnight, hence 00:00. Values use decimal commas and
        // the fill type is Tak or Nie.
        saveAndWait(entry("2024-01-01", 1000.0, 40.0), entry("2024-01-10", 1300.0, 15.5, full = false))
        click("Ustawienia")
        pick("Eksport CSV", file("pl.csv"), "Plik CSV zapisany!")
        assertEquals(listOf("Data;Stan Licznika (km);Litry (l);Cena (PLN/l);Koszt Calkowity (PLN);Do pelna",
            "2024-01-01 00:00;1000;40,00;6,00;240,00;Tak", "2024-01-10 00:00;1300;15,50;6,00;93,00;Nie"), file("pl.csv").readLines())
        vm.updateLanguage("en")
        // Only the language changes, so the header still names PLN.
        pick("Export CSV", file("en.csv"), "CSV Saved!")
        assertEquals("Date;Odometer (km);Liters (l);Price/L (PLN);Total Cost (PLN);Full Tank", file("en.csv").readLines()[0])
    }

    @Test
    fun zipBackupRoundTripRestoresEntriesAndReceiptsThatItHolds() {
        receipts.mkdirs()
        val kept = File(receipts, "kept.jpg").apply { writeText("jpg") }
        saveAndWait(entry("2024-01-01", 1000.0, 40.0, receiptUri = Uri.fromFile(kept).toString()),
            entry("2024-01-10", 1300.0, 15.0, receiptUri = Uri.fromFile(File(receipts, "lost.jpg")).toString()))
        click("Ustawienia")
        pick("Eksport kopii ZIP", file("backup.zip"), "Kopia (ZIP) zapisana pomyślnie!")
        assertEquals(setOf("backup.json", "receipts/kept.jpg"), ZipFile(file("backup.zip")).use { zip -> zip.entries().toList().map { it.name }.toSet() })
        vm.clearAll()
        kept.delete()
        await { vm.entries.isEmpty() }
        pick("Import kopii", file("backup.zip"), "Kopia zaimportowana pomyślnie!")
        await { vm.entries.size == 2 }
        val byOdometer = vm.entries.associateBy { it.odometer }
        assertEquals(Uri.fromFile(kept).toString(), byOdometer[1000.0]!!.receiptUri)
        assertEquals("jpg", kept.readText())
        assertNull(byOdometer[1300.0]!!.receiptUri)
        assertEquals(day("2024-01-10"), byOdometer[1300.0]!!.date)
    }

    @Test
    fun importTakesAnOldJsonArrayAndRefusesAZipWithoutBackup() {
        ZipOutputStream(file("other.zip").outputStream()).use { it.putNextEntry(ZipEntry("notes.txt")); it.write(1) }
        click("Ustawienia")
        pick("Import kopii", file("other.zip"), "Błędny format pliku.")
        file("old.json").writeText("""[{"id":"a","date":"2024-02-03T10:00:00","odometer":100,"liters":10,"pricePerLiter":6,
            "isFullTank":false,"receiptImage":"content://old/a.jpg"},{"id":"b","date":1700000000000,"odometer":500,"liters":20,"pricePerLiter":6}]""")
        pick("Import kopii", file("old.json"), "Stary JSON wczytany (bez zdjęć)!")
        await { vm.entries.size == 2 }
        val byId = vm.entries.associateBy { it.id }
        assertEquals(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2024-02-03T10:00:00")!!.time, byId["a"]!!.date)
        assertEquals("content://old/a.jpg", byId["a"]!!.receiptUri)
        assertEquals(1700000000000, byId["b"]!!.date)
        assertTrue(byId["b"]!!.isFullTank)
    }

    @Test
    fun clearAllAsksFirstAndRemovesRowsAndReceipts() {
        val appReceipts = File(vm.getApplication<Application>().filesDir, "receipts").apply { mkdirs() }
        File(appReceipts, "r.jpg").writeText("jpg")
        saveAndWait(entry("2024-01-01", 1000.0, 40.0))
        click("Ustawienia")
        click("Usuń wszystkie dane")
        click("Anuluj")
        assertTrue(vm.entries.size == 1 && appReceipts.exists())
        click("Usuń wszystkie dane")
        click("Tak")
        await { vm.entries.isEmpty() && !appReceipts.exists() }
    }
}
