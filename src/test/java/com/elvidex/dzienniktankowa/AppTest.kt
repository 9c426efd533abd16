package com.elvidex.dzienniktankowa

import android.app.Application
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity under Robolectric, with the database and the settings emptied before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    val vm: DziennikViewModel get() = ViewModelProvider(rule.activity)[DziennikViewModel::class.java]

    // Robolectric keeps the first test's Application, and so its database, for the whole JVM.
    @Before
    fun reset() {
        vm.clearAll()
        vm.updateLanguage("pl")
        vm.updateCurrency("PLN")
        vm.updateCalcMode("budget")
        vm.updateMaxDistanceLimit(1500)
        val path = vm.getApplication<Application>().getDatabasePath("dziennik-db").path
        rule.waitUntil(5000) {
            SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
                .use { DatabaseUtils.queryNumEntries(it, "fuel_entries") } == 0L && vm.entries.isEmpty()
        }
    }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    /** Fills the open entry form through its Polish labels and presses save. */
    fun fillForm(date: String, odometer: String, liters: String, price: String, full: Boolean = true) {
        type("Data (rrrr-mm-dd)", date)
        type("Stan licznika (km)", odometer)
        type("Litry", liters)
        type("Cena za litr", price)
        if (!full) rule.onNode(isToggleable()).performClick()
        click("Zapisz")
    }

    fun entry(date: String, odometer: Double, liters: Double, full: Boolean = true, receiptUri: String? = null) =
        FuelEntry("$odometer", day(date), odometer, liters, 6.0, full, receiptUri)

    fun saveAndWait(vararg entries: FuelEntry) {
        entries.forEach(vm::saveEntry)
        rule.waitUntil(5000) { vm.entries.size == entries.size }
    }
}

fun day(date: String) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)!!.time
