/*
 * Sends the entry's receipt URI to onImage; a null one throws.
 */
package com.elvidex.dzienniktankowa

class ReceiptImageClick(
    private val onImage: (String) -> Unit,
    private val processed: ProcessedEntry
) : () -> Unit {
    override fun invoke() {
        onImage(processed.original.receiptUri!!)
    }
}
