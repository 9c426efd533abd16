/*
 * Renders one row of a lazy history list by picking the processed entry at the given index and
 * wrapping its content in a full-width white rounded card. The constructor holds the list,
 * language, currency, callbacks and the delete-dialog state, so each item call needs only an
 * index.
 */
package com.elvidex.dzienniktankowa

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Item content of the history list: one card per processed entry.
internal class HistoryItemContent(
    private val items: List<ProcessedEntry>,
    private val lang: String,
    private val currency: String,
    private val onImage: (String) -> Unit,
    private val onEdit: (FuelEntry) -> Unit,
    private val showDeleteDialog: MutableState<FuelEntry?>
) {
    /**
     * As a member extension on LazyItemScope, this can only be called from inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val entry = items[index]
        // The 12 dp bottom padding spaces consecutive cards apart.
        Card(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = cardWhite),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            border = null
        ) {
            HistoryCardContent(
                entry,
                lang,
                currency,
                onImage,
                onEdit,
                showDeleteDialog
            )
        }
    }
}
