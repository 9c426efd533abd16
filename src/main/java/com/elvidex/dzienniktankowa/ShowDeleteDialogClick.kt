/*
 * Click action writing the processed entry's original FuelEntry into showDeleteDialogState,
 * replacing any entry held there.
 */
package com.elvidex.dzienniktankowa

import androidx.compose.runtime.MutableState

class ShowDeleteDialogClick(
    private val processed: ProcessedEntry,
    private val showDeleteDialogState: MutableState<FuelEntry?>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialogState.value = processed.original
    }
}
