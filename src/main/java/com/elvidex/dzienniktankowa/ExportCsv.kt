/*
 * Passes the view model's entries, currency and language to DataManager.exportToCsv for writing to
 * the given Uri.
 */
package com.elvidex.dzienniktankowa

import android.content.Context
import android.net.Uri

suspend fun exportCsv(
    context: Context,
    uri: Uri,
    viewModel: DziennikViewModel,
    currency: String,
    language: String
) {
    DataManager.exportToCsv(
        context,
        uri,
        viewModel.entries,
        currency,
        language
    )
}
