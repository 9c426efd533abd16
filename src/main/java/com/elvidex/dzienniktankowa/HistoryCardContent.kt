/*
 * Renders one processed fill-up as a card: date, odometer, litres with price, cost and fill type,
 * followed by the trip and consumption lines only when processEntries set them. Its buttons
 * forward to the receipt, edit and delete actions the list hands in, and the delete action
 * receives the shared dialog state to set.
 */
package com.elvidex.dzienniktankowa

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One history card: the fill-up, its trip and, where a full-tank cycle closes, its consumption,
 * with the receipt, edit and delete buttons.
 */
@Composable
fun HistoryCardContent(
    entry: ProcessedEntry,
    lang: String,
    currency: String,
    onImage: (String) -> Unit,
    onEdit: (FuelEntry) -> Unit,
    showDeleteDialog: MutableState<FuelEntry?>
) {
    // Stored values come from the original entry; trip and consumption come from the processing
    // step.
    val e = entry.original
    Column(Modifier.padding(12.dp)) {
        // Day only, in the device's default locale; the time of day is not shown.
        Text(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(e.date)), fontWeight = FontWeight.Bold)
        // toLong drops the fraction, so 10700.9 shows as 10700 km.
        Text(tr(lang, "Odometer", "Licznik") + ": ${e.odometer.toLong()} km")
        Text(tr(lang, "Liters", "Litry") + ": ${e.liters.format2()} l, ${e.pricePerLiter.format2()} $currency/l")
        Text(tr(lang, "Cost", "Koszt") + ": ${e.totalCost.format2()} $currency")
        Text(if (e.isFullTank) tr(lang, "Full tank", "Do pełna") else tr(lang, "Partial fill-up", "Niepełne tankowanie"))
        // Absent on the fill-up with the lowest odometer, since it has no earlier reading.
        entry.tripDistance?.let { Text(tr(lang, "Trip", "Przejechano") + ": ${it.toLong()} km") }
        // Present only on full-tank fill-ups that close an unbroken cycle over a positive
        // distance.
        entry.consumption?.let {
            Text(tr(lang, "Consumption", "Spalanie") + ": ${it.format2()} l/100 km", fontWeight = FontWeight.Bold)
        }
        Row {
            // The receipt button appears only when the entry has a receipt uri.
            if (e.receiptUri != null) {
                TextButton(onClick = ReceiptImageClick(onImage, entry)) { Text(tr(lang, "Receipt", "Paragon")) }
            }
            TextButton(onClick = EditEntryClick(onEdit, entry)) { Text(tr(lang, "Edit", "Edytuj")) }
            TextButton(onClick = ShowDeleteDialogClick(entry, showDeleteDialog)) { Text(tr(lang, "Delete", "Usuń")) }
        }
    }
}
