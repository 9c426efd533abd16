package com.elvidex.dzienniktankowa

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveEntry(
    editingEntry: FuelEntry?,
    context: Context,
    uriState: MutableState<String?>,
    onSave: (FuelEntry) -> Unit,
    odoVal: Double,
    litVal: Double,
    priVal: Double,
    entryDateState: MutableState<Long>,
    fullState: MutableState<Boolean>
) {
    var finalUri = uriState.value

    if (uriState.value != null && uriState.value!!.startsWith("content://")) {
        finalUri = ImageStorageManager.saveImageToInternalStorage(context, Uri.parse(uriState.value!!))

        // When a new image is picked for an edited entry, the old receipt file is deleted only after
        // the copy succeeds; a failed copy keeps the old receipt.
        if (finalUri == null) {
            finalUri = editingEntry?.receiptUri
        } else if (editingEntry?.receiptUri != null && editingEntry.receiptUri != uriState.value) {
            ImageStorageManager.deleteImage(editingEntry.receiptUri)
        }
    }

    // The callback always runs on the main thread, whatever dispatcher the caller uses.
    withContext(Dispatchers.Main) {
        // Editing keeps the existing id; a new entry takes the current millisecond time as its id.
        onSave(FuelEntry(
            id = editingEntry?.id ?: System.currentTimeMillis().toString(),
            date = entryDateState.value,
            odometer = odoVal,
            liters = litVal,
            pricePerLiter = priVal,
            isFullTank = fullState.value,
            receiptUri = finalUri
        ))
    }
}
