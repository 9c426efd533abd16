/*
 * Passes the whole view model, not only entries, to DataManager.importFromZip with the Uri.
 */
package com.elvidex.dzienniktankowa

import android.content.Context
import android.net.Uri

suspend fun importZip(
    context: Context,
    uri: Uri,
    viewModel: DziennikViewModel,
    language: String
) {
    DataManager.importFromZip(
        context,
        uri,
        viewModel,
        language
    )
}
