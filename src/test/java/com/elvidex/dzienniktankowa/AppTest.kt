package com.elvidex.dzienniktankowa

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainActivity under Robolectric, with the database and the settings emptied before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    val vm: DziennikViewModel get() = ViewModelProvider(rule.activity)[DziennikViewModel::class.java]

    // Robolectric keeps the first test's Application, and so its database, for the whole JVM.
    // clearAll deletes the receipts folder after the rows, so its absence tells that it has run.
    @Before
    fun reset() {
        val receipts = File(vm.getApplication<Application>().filesDir, "receipts").apply { mkdirs() }
        vm.clearAll()
        vm.updateLanguage("pl")
        vm.updateCurrency("PLN")
        vm.updateCalcMode("budget")
        vm.updateMaxDistanceLimit(1500)
        await { !receipts.exists() && vm.entries.isEmpty() }
    }

    /** Waits for condition, running what the background work posts to the main thread meanwhile. */
    fun await(condition: () -> Boolean) = rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** Answers the document or image picker that the last click opened with uri. */
    fun answerPicker(uri: Uri) {
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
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
        await { vm.entries.size == entries.size }
    }
}

fun day(date: String) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)!!.time
