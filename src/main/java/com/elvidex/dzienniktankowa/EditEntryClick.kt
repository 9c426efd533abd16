/*
 * Click action handing the processed entry's original FuelEntry to onEdit.
 */
package com.elvidex.dzienniktankowa

class EditEntryClick(
    private val onEdit: (FuelEntry) -> Unit,
    private val processed: ProcessedEntry
) : () -> Unit {
    override fun invoke() {
        onEdit(processed.original)
    }
}
