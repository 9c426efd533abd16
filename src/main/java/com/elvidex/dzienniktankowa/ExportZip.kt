/*
 * Hands the view model's entries and language to DataManager.exportToZip, targeting the given Uri.
 */
package com.elvidex.dzienniktankowa

import android.content.Context
import android.net.Uri

suspend fun exportZip(
    context: Context,
    uri: Uri,
    viewModel: DziennikViewModel,
    language: String
) {
    DataManager.exportToZip(
        context,
        uri,
        viewModel.entries,
        language
    )
}
