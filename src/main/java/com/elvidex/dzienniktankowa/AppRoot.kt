/*
 * Draws the app's single screen tree: a row of four tab buttons picks which of history, entry
 * form, statistics or settings is shown, and every screen reads and writes through the shared
 * DziennikViewModel. Fill-ups are turned into trips and cycles by processEntries on each
 * recomposition, and that one list feeds both the history list and the yearly statistics. The
 * history rows report back through callbacks that set local state here: a receipt uri opens an
 * image dialog, an entry opens the form for editing, and deleteTarget opens a confirmation. Saving
 * and the file exports and imports start coroutines and hand the real work to top-level functions.
 */
package com.elvidex.dzienniktankowa

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The whole UI: a row of screens (history, entry form, statistics, settings) over the view model.
 */
@Composable
fun AppRoot(viewModel: DziennikViewModel = viewModel()) {
    // Language, currency and the distance limit are read once per recomposition and passed down as
    // plain values; the tests change them through the view model and expect the screens to follow
    // without a click.
    val lang = viewModel.language.value
    val currency = viewModel.currency.value
    val limit = viewModel.maxDistanceLimit.value
    // Only the current tab survives activity recreation; the edited entry, the pending deletion
    // and the open receipt are plain remember state and reset with it. Any value other than the
    // three named screens falls to the history branch.
    var screen by rememberSaveable { mutableStateOf("history") }
    // Null means the form creates a new fill-up; a non-null entry makes the form start from its
    // values.
    var editingEntry by remember { mutableStateOf<FuelEntry?>(null) }
    // Kept as a MutableState object rather than a delegated var because the history rows receive
    // it and set it themselves to ask for a deletion.
    val deleteTarget = remember { mutableStateOf<FuelEntry?>(null) }
    var imageUri by remember { mutableStateOf<String?>(null) }
    // Not remembered, so the list is rebuilt from the entries and the limit on every
    // recomposition; a new limit re-splits the full-tank cycles straight away.
    val processed = processEntries(viewModel.entries, limit)

    MaterialTheme {
        Surface(Modifier.fillMaxSize(), color = inputBg) {
            Column(Modifier.padding(12.dp)) {
                Row {
                    // Every tab button clears editingEntry first, so pressing Add after an edit
                    // opens an empty form rather than the entry last edited.
                    listOf(
                        "history" to tr(lang, "History", "Historia"),
                        "form" to tr(lang, "Add", "Dodaj"),
                        "stats" to tr(lang, "Statistics", "Statystyki"),
                        "settings" to tr(lang, "Settings", "Ustawienia")
                    ).forEach { (key, label) ->
                        TextButton(onClick = { editingEntry = null; screen = key }, Modifier.weight(1f)) { Text(label) }
                    }
                }
                // The form sits inside key(editingEntry) because EntryForm seeds its fields with
                // remember; switching to another entry, or back to null, throws that state away
                // and re-seeds it from the new value.
                when (screen) {
                    "form" -> key(editingEntry) { EntryForm(viewModel, editingEntry, lang) { screen = "history" } }
                    "stats" -> {
                        // Yearly statistics are rebuilt from the same processed list, with the
                        // same limit deciding which trips count as distance.
                        val years = buildYearStats(processed, limit, lang)
                        val content = StatsYearItem(years, lang, viewModel.calcMode.value, currency)
                        LazyColumn {
                            // One lazy item per year, in the newest-first order buildYearStats
                            // returns.
                            items(years.size, contentType = StatsItemContentType({ "year" }, years)) { with(content) { invoke(it) } }
                        }
                    }
                    "settings" -> SettingsScreen(viewModel, lang, currency)
                    else -> {
                        // The edit callback sets the entry before switching to the form, so the
                        // form's key sees the entry on its first composition; the receipt callback
                        // only stores the uri, which opens the dialog below.
                        val content = HistoryItemContent(processed, lang, currency, { imageUri = it },
                            { editingEntry = it; screen = "form" }, deleteTarget)
                        LazyColumn {
                            // Rows are keyed by the stored entry's id, so Compose keeps each row's
                            // state when the newest-first order changes; LazyColumn rejects
                            // duplicate keys, so ids have to be unique.
                            items(
                                processed.size,
                                key = ItemKey({ (it as ProcessedEntry).original.id }, processed),
                                contentType = ItemContentType(NullValue, processed)
                            ) { with(content) { invoke(it) } }
                        }
                    }
                }
            }
        }
        // The dialog stays up while a target is set; ConfirmDialog runs the deletion and then its
        // dismiss action, which clears the target, so a confirmed delete also closes the dialog.
        deleteTarget.value?.let { entry ->
            ConfirmDialog(lang, tr(lang, "Delete this fill-up?", "Usunąć to tankowanie?"), { deleteTarget.value = null }) {
                viewModel.deleteEntry(entry)
            }
        }
        // The receipt dialog is open exactly while imageUri is non-null; both dismissing and Close
        // set it back to null.
        imageUri?.let { uri ->
            val bitmap = remember(uri) { BitmapFactory.decodeFile(Uri.parse(uri).path)?.asImageBitmap() }
            AlertDialog(
                onDismissRequest = { imageUri = null },
                confirmButton = { TextButton(onClick = { imageUri = null }) { Text(tr(lang, "Close", "Zamknij")) } },
                text = { bitmap?.let { Image(it, tr(lang, "Receipt", "Paragon")) } }
            )
        }
    }
}

/**
 * Confirm calls onConfirm and then onDismiss, so callers only need to reset their own flag in
 * onDismiss to close the dialog after either answer.
 */
@Composable
private fun ConfirmDialog(lang: String, title: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        confirmButton = { TextButton(onClick = { onConfirm(); onDismiss() }) { Text(tr(lang, "Yes", "Tak")) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr(lang, "Cancel", "Anuluj")) } }
    )
}

/**
 * The decimal keyboard only hints at the input; the text is not filtered, so every caller parses
 * and checks what comes back.
 */
@Composable
private fun NumberField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value, onValueChange, label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    )
}

/** The form for a new fill-up, or for editingEntry, which keeps its id. */
@Composable
private fun EntryForm(viewModel: DziennikViewModel, editingEntry: FuelEntry?, lang: String, onDone: () -> Unit) {
    // Fields start from editingEntry, or for a new fill-up from the current time, a full tank and
    // no receipt; the caller's key block is what re-seeds them for another entry.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    // Holds full milliseconds, time of day included; dateText only shows the day part.
    val entryDateState = remember { mutableStateOf(editingEntry?.date ?: System.currentTimeMillis()) }
    val fullState = remember { mutableStateOf(editingEntry?.isFullTank ?: true) }
    val uriState = remember { mutableStateOf(editingEntry?.receiptUri) }
    var dateText by remember { mutableStateOf(dateFormat.format(Date(entryDateState.value))) }
    var odometer by remember { mutableStateOf(editingEntry?.odometer?.toString() ?: "") }
    var liters by remember { mutableStateOf(editingEntry?.liters?.toString() ?: "") }
    var price by remember { mutableStateOf(editingEntry?.pricePerLiter?.toString() ?: "") }
    // A cancelled pick returns null and leaves any earlier receipt attached.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uriState.value = uri.toString()
    }

    Column(Modifier.verticalScroll(rememberScrollState())) {
        OutlinedTextField(dateText, { dateText = it }, label = { Text(tr(lang, "Date (yyyy-MM-dd)", "Data (rrrr-mm-dd)")) }, singleLine = true)
        NumberField(odometer, { odometer = it }, tr(lang, "Odometer (km)", "Stan licznika (km)"))
        NumberField(liters, { liters = it }, tr(lang, "Liters", "Litry"))
        NumberField(price, { price = it }, tr(lang, "Price per liter", "Cena za litr"))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(fullState.value, { fullState.value = it })
            Text(tr(lang, "Full tank", "Do pełna"))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { picker.launch("image/*") }) { Text(tr(lang, "Receipt photo", "Zdjęcie paragonu")) }
            if (uriState.value != null) Text(tr(lang, "Receipt attached", "Paragon dołączony"))
        }
        // Commas become dots so both "6,5" and "6.5" read as 6.5. parse throws on unreadable text,
        // which runCatching turns into null; SimpleDateFormat is lenient by default, so an
        // out-of-range day such as 2024-02-30 rolls over into the next month instead of failing.
        Button(onClick = {
            val odoVal = odometer.replace(',', '.').toDoubleOrNull()
            val litVal = liters.replace(',', '.').toDoubleOrNull()
            val priVal = price.replace(',', '.').toDoubleOrNull()
            val date = runCatching { dateFormat.parse(dateText) }.getOrNull()
            if (odoVal == null || litVal == null || priVal == null || date == null) {
                // Any missing or unreadable field, the date included, gets this one message and
                // nothing is saved.
                Toast.makeText(context, tr(lang, "Fill in every field with a number.", "Uzupełnij wszystkie pola liczbami."), Toast.LENGTH_SHORT).show()
                // Leaves only the click handler, so the form stays open with what was typed.
                return@Button
            }
            // An unchanged date keeps its time of day.
            if (dateText != dateFormat.format(Date(entryDateState.value))) entryDateState.value = date.time
            scope.launch(Dispatchers.IO) {
                // The state holders themselves are passed, so saveEntry reads the final date,
                // full-tank flag and receipt uri; its callback stores the result in the view model
                // and then returns to the history tab.
                saveEntry(editingEntry, context, uriState, { viewModel.saveEntry(it); onDone() }, odoVal, litVal, priVal, entryDateState, fullState)
            }
        }) { Text(tr(lang, "Save", "Zapisz")) }
    }
}

/**
 * The whole row is selectable and the RadioButton has no click handler of its own, so a tap on the
 * label or the button goes through the same onClick.
 */
@Composable
private fun Choice(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.selectable(selected, onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, null)
        Text(label)
    }
}

/**
 * Currency, language and calculation mode apply on each change, while the distance limit applies
 * only when Save limit parses it. Each picker's result is null when the user cancels, and then
 * nothing runs; otherwise the export or import starts in this composable's coroutine scope.
 */
@Composable
private fun SettingsScreen(viewModel: DziennikViewModel, lang: String, currency: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded once from the view model, so a limit changed elsewhere does not refresh this text
    // until the screen is composed again.
    var limitText by remember { mutableStateOf(viewModel.maxDistanceLimit.value.toString()) }
    var confirmClear by remember { mutableStateOf(false) }
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) scope.launch { exportCsv(context, uri, viewModel, currency, lang) }
    }
    val zipLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) scope.launch { exportZip(context, uri, viewModel, lang) }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importZip(context, uri, viewModel, lang) }
    }

    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Bound straight to the view model: every keystroke stores the currency, with no save
        // button.
        OutlinedTextField(currency, viewModel::updateCurrency, label = { Text(tr(lang, "Currency", "Waluta")) }, singleLine = true)
        Text(tr(lang, "Language", "Język"))
        Choice("Polski", lang == "pl") { viewModel.updateLanguage("pl") }
        // English counts as selected for any language other than "pl", matching how tr picks its
        // text.
        Choice("English", lang != "pl") { viewModel.updateLanguage("en") }
        Text(tr(lang, "Average consumption", "Średnie spalanie"))
        // Budget counts as selected for any mode other than "precise", matching
        // averageConsumption.
        Choice(tr(lang, "Budget (all fuel)", "Budżetowe (całe paliwo)"), viewModel.calcMode.value != "precise") { viewModel.updateCalcMode("budget") }
        Choice(tr(lang, "Precise (full-tank cycles)", "Dokładne (cykle do pełna)"), viewModel.calcMode.value == "precise") { viewModel.updateCalcMode("precise") }
        NumberField(limitText, { limitText = it }, tr(lang, "Distance limit (km)", "Limit dystansu (km)"))
        // Only a whole number passes: "2000" is stored, while "dużo" or "12.5" give the toast and
        // keep the old limit.
        Button(onClick = {
            val limit = limitText.trim().toIntOrNull()
            if (limit == null) {
                Toast.makeText(context, tr(lang, "Enter a whole number of km.", "Podaj liczbę całkowitą km."), Toast.LENGTH_SHORT).show()
            } else {
                viewModel.updateMaxDistanceLimit(limit)
            }
        }) { Text(tr(lang, "Save limit", "Zapisz limit")) }
        // The string is only the file name suggested to the document picker; the user can change
        // it.
        Button(onClick = { csvLauncher.launch("dziennik.csv") }) { Text(tr(lang, "Export CSV", "Eksport CSV")) }
        Button(onClick = { zipLauncher.launch("dziennik.zip") }) { Text(tr(lang, "Export ZIP backup", "Eksport kopii ZIP")) }
        // The picker allows any type because the import accepts both ZIP backups and plain JSON
        // files.
        Button(onClick = { importLauncher.launch(arrayOf("*/*")) }) { Text(tr(lang, "Import backup", "Import kopii")) }
        Button(onClick = { confirmClear = true }) { Text(tr(lang, "Clear all data", "Usuń wszystkie dane")) }
    }
    // Confirming clears every fill-up and receipt through the view model; both answers close the
    // dialog.
    if (confirmClear) {
        ConfirmDialog(lang, tr(lang, "Delete all fill-ups and receipts?", "Usunąć wszystkie tankowania i paragony?"), { confirmClear = false }) {
            viewModel.clearAll()
        }
    }
}
