/*
 * Backs up, restores and exports fuel log entries through Android content URIs. exportToZip writes
 * a ZIP holding backup.json (the entries as a JSON array) and every top-level file of the app's
 * receipts directory under receipts/. importFromZip reads that layout back, unpacks the receipts
 * into the same directory, rebuilds each FuelEntry and passes it to viewModel.saveEntry. If
 * anything in the ZIP import throws, importFromJsonFallback reopens the URI and reads it as a bare
 * JSON array. exportToCsv writes a semicolon-separated sheet; each public method does its I/O on
 * Dispatchers.IO and reports the outcome with a Toast on the main thread.
 */
package com.elvidex.dzienniktankowa

import android.content.Context
import android.net.Uri
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own; everything read or written comes through the context, URI, entry list
 * and view model passed in.
 */
object DataManager {

    /**
     * The Polish locale gives a comma decimal separator and HALF_UP rounding, so 5.456 becomes
     * "5,46"; because the CSV columns are split by semicolons, that comma stays inside its field.
     */
    private fun formatForExcel(value: Double): String {
        return String.format(Locale("pl", "PL"), "%.2f", value)
    }

    suspend fun exportToZip(context: Context, uri: Uri, entries: List<FuelEntry>, lang: String) {
        withContext(Dispatchers.IO) {
            try {
                // The nested use blocks close the ZipOutputStream before the target stream, which
                // writes the ZIP's central directory, so the success Toast comes only after the
                // archive is complete.
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    ZipOutputStream(outputStream).use { zipOut ->

                        // 1. Slapamy dane tankowań do backup.json
                        val jsonArray = JSONArray()
                        // Each key written here is read back by importFromZip under the same name.
                        entries.forEach { entry ->
                            val jsonObj = JSONObject()
                            jsonObj.put("id", entry.id)
                            jsonObj.put("date", entry.date)
                            jsonObj.put("odometer", entry.odometer)
                            jsonObj.put("liters", entry.liters)
                            jsonObj.put("pricePerLiter", entry.pricePerLiter)
                            jsonObj.put("isFullTank", entry.isFullTank)
                            // A missing receipt is stored as JSON null rather than omitted, and
                            // the importer's isNull checks then skip it.
                            jsonObj.put("receiptUri", entry.receiptUri ?: JSONObject.NULL)
                            jsonArray.put(jsonObj)
                        }

                        // Two-space indentation is only for readability, since the importer parses
                        // any whitespace.
                        val jsonStr = jsonArray.toString(2)
                        // The name must be exactly "backup.json", because the importer matches it
                        // by string equality.
                        zipOut.putNextEntry(ZipEntry("backup.json"))
                        zipOut.write(jsonStr.toByteArray())
                        zipOut.closeEntry()

                        // 2. Telepiemy folder ze zdjęciami
                        val receiptsDir = File(context.filesDir, "receipts")
                        if (receiptsDir.exists()) {
                            // listFiles returns null when the directory can't be listed, which
                            // skips all receipts; subdirectories are passed over, so nested files
                            // are not archived.
                            receiptsDir.listFiles()?.forEach { receiptFile ->
                                if (receiptFile.isFile) {
                                    // Names are stored with a receipts/ prefix, which is the
                                    // prefix importFromZip looks for.
                                    zipOut.putNextEntry(ZipEntry("receipts/${receiptFile.name}"))
                                    // copyTo leaves zipOut open, and closeEntry then ends only
                                    // this entry before the next one starts.
                                    FileInputStream(receiptFile).use { fis ->
                                        fis.copyTo(zipOut)
                                    }
                                    zipOut.closeEntry()
                                }
                            }
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, tr(lang, "Backup (ZIP) saved!", "Kopia (ZIP) zapisana pomyślnie!"), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                // Any failure, including a write error partway through, lands here; a null message
                // shows as "null" after the prefix.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, tr(lang, "Error: ", "Błąd: ") + e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    suspend fun importFromZip(context: Context, uri: Uri, viewModel: DziennikViewModel, lang: String) =
        withContext(Dispatchers.IO) {
            try {
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    ZipInputStream(inputStream).use { zipIn ->

                        val receiptsDir = File(context.filesDir, "receipts")
                        // The directory must exist before the loop below writes receipt files into
                        // it.
                        if (!receiptsDir.exists()) receiptsDir.mkdirs()

                        // Every entry is read before any record is mapped, so receipt files are
                        // already on disk when their links are checked, whatever their order
                        // relative to backup.json.
                        // A file that is not a ZIP has no first entry: it goes to the JSON fallback.
                        var entryZip: ZipEntry? = zipIn.nextEntry ?: throw ZipException("Not a ZIP file")
                        // An empty string means no backup.json was seen; if the archive holds
                        // several, the last one read wins.
                        var jsonContent = ""

                        // Odczyt backup.json i rozpakowanie zdjęć ze Zipa do katalogu receipts aplikacji
                        while (entryZip != null) {
                            if (entryZip.name == "backup.json") {
                                // readText stops at the end of the current entry, because
                                // ZipInputStream reports end of stream there.
                                jsonContent = zipIn.bufferedReader().readText()
                            } else if (entryZip.name.startsWith("receipts/") && !entryZip.isDirectory) {
                                // Only the last path component is kept, so "receipts/a/b.jpg" is
                                // written as b.jpg directly in receiptsDir, replacing any file
                                // with that name.
                                val file = File(receiptsDir, File(entryZip.name).name)
                                FileOutputStream(file).use { fos -> zipIn.copyTo(fos) }
                            }
                            entryZip = zipIn.nextEntry
                        }

                        // Mapowanie danych z backup.json
                        if (jsonContent.isNotEmpty()) {
                            // A parse error here, or a non-object element below, jumps to the
                            // outer catch; entries saved before it stay saved, and the fallback
                            // then tries to read the ZIP bytes as JSON.
                            val jsonArray = JSONArray(jsonContent)
                            for (i in 0 until jsonArray.length()) {
                                val jsonObj = jsonArray.getJSONObject(i)

                                // Toleruje daty ISO (yyyy-MM-dd'T'HH:mm:ss) oraz znaczniki czasu w milisekundach
                                val dateStr = jsonObj.optString("date")
                                // A missing date gives "", whose toLong throws, so the entry takes
                                // the current time.
                                val timestamp = try {
                                    if (dateStr.contains("T")) {
                                        // The string is parsed in the device's default time zone,
                                        // and any text after the seconds, such as milliseconds, is
                                        // ignored.
                                        val sdfIso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                                        sdfIso.parse(dateStr)?.time ?: System.currentTimeMillis()
                                    } else {
                                        dateStr.toLong()
                                    }
                                } catch (e: Exception) {
                                    System.currentTimeMillis()
                                }

                                // Toleruje stare pole receiptImage oraz nowe receiptUri
                                val oldReceiptUri = if (jsonObj.has("receiptImage") && !jsonObj.isNull("receiptImage")) jsonObj.optString("receiptImage") else if (jsonObj.has("receiptUri") && !jsonObj.isNull("receiptUri")) jsonObj.optString("receiptUri") else null
                                var finalReceiptUri: String? = null
                                // The literal "null" check catches a string value of "null", which
                                // isNull does not treat as null.
                                if (!oldReceiptUri.isNullOrBlank() && oldReceiptUri != "null") {
                                    val parsedUri = Uri.parse(oldReceiptUri)
                                    // Only the file name of the stored link is kept, and the
                                    // receipt is linked again to the unpacked copy in this
                                    // device's receipts directory; if no such file exists, the
                                    // entry gets no receipt.
                                    val extractedFileName = parsedUri.lastPathSegment
                                    if (extractedFileName != null) {
                                        val receiptFile = File(receiptsDir, extractedFileName)
                                        if (receiptFile.exists()) {
                                            finalReceiptUri = Uri.fromFile(receiptFile).toString()
                                        }
                                    }
                                }

                                // Defaults apply when a key is missing: a generated id of the
                                // current milliseconds plus the index (for example "1700000000000"
                                // and i = 3 give "17000000000003"), zero for the numbers, and a
                                // full tank.
                                val entry = FuelEntry(
                                    id = jsonObj.optString("id", System.currentTimeMillis().toString() + i),
                                    date = timestamp,
                                    odometer = jsonObj.optDouble("odometer", 0.0),
                                    liters = jsonObj.optDouble("liters", 0.0),
                                    pricePerLiter = jsonObj.optDouble("pricePerLiter", 0.0),
                                    isFullTank = jsonObj.optBoolean("isFullTank", true),
                                    receiptUri = finalReceiptUri
                                )
                                viewModel.saveEntry(entry)
                            }
                            // The success message is shown only after every record has been passed
                            // to saveEntry.
                            withContext(Dispatchers.Main) {
                                Toast.makeText(context, tr(lang, "Backup imported!", "Kopia zaimportowana pomyślnie!"), Toast.LENGTH_LONG).show()
                            }
                        } else {
                            // A valid ZIP without backup.json ends here, and any receipts already
                            // unpacked stay on disk.
                            withContext(Dispatchers.Main) {
                                Toast.makeText(context, tr(lang, "Invalid file format.", "Błędny format pliku."), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Przy błędzie odczytu ZIP próbujemy wczytać plik jako zwykły JSON
                try {
                    // The URI is opened again, because the first stream has been consumed and
                    // closed by use.
                    importFromJsonFallback(context, uri, viewModel, lang)
                } catch (jsonError: Exception) {
                    // Only the fallback's error is shown, and the original ZIP error is discarded.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, tr(lang, "Import Error: ", "Błąd importu: ") + jsonError.message, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

    // Import starego pliku JSON bez ZIPa
    private suspend fun importFromJsonFallback(context: Context, uri: Uri, viewModel: DziennikViewModel, lang: String) {
        // Reads the whole stream as UTF-8 text, which must be a top-level JSON array; a parse
        // error goes up to importFromZip's inner catch, and this runs on the caller's IO context.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            val jsonStr = inputStream.bufferedReader().readText()
            val jsonArray = JSONArray(jsonStr)
            for (i in 0 until jsonArray.length()) {
                val jsonObj = jsonArray.getJSONObject(i)
                val dateStr = jsonObj.optString("date")
                // Follows the same date rules as the ZIP import: an ISO string with a T, otherwise
                // milliseconds, otherwise the current time.
                val timestamp = try {
                    if (dateStr.contains("T")) {
                        val sdfIso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        sdfIso.parse(dateStr)?.time ?: System.currentTimeMillis()
                    } else dateStr.toLong()
                } catch (e: Exception) { System.currentTimeMillis() }

                // Stary JSON zawiera tylko tekst, bez plików zdjęć
                val receiptUri = if (jsonObj.has("receiptImage") && !jsonObj.isNull("receiptImage")) jsonObj.optString("receiptImage") else if (jsonObj.has("receiptUri") && !jsonObj.isNull("receiptUri")) jsonObj.optString("receiptUri") else null

                // The receipt string is kept as it was in the JSON, without checking whether the
                // file exists.
                val entry = FuelEntry(
                    id = jsonObj.optString("id", System.currentTimeMillis().toString() + i),
                    date = timestamp,
                    odometer = jsonObj.optDouble("odometer", 0.0),
                    liters = jsonObj.optDouble("liters", 0.0),
                    pricePerLiter = jsonObj.optDouble("pricePerLiter", 0.0),
                    isFullTank = jsonObj.optBoolean("isFullTank", true),
                    receiptUri = receiptUri
                )
                viewModel.saveEntry(entry)
            }
        }
        withContext(Dispatchers.Main) {
            Toast.makeText(context, tr(lang, "Old JSON imported!", "Stary JSON wczytany (bez zdjęć)!"), Toast.LENGTH_LONG).show()
        }
    }

    suspend fun exportToCsv(context: Context, uri: Uri, entries: List<FuelEntry>, currency: String, lang: String) {
        withContext(Dispatchers.IO) {
            try {
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    OutputStreamWriter(outputStream, "UTF-8").use { writer ->

                        val headerDate = if (lang == "pl") "Data" else "Date"
                        // Only the exact code "pl" gives Polish headers, and any other value gives
                        // English.
                        val headerOdo = if (lang == "pl") "Stan Licznika (km)" else "Odometer (km)"
                        val headerLiters = if (lang == "pl") "Litry (l)" else "Liters (l)"
                        val headerPrice = if (lang == "pl") "Cena ($currency/l)" else "Price/L ($currency)"
                        val headerCost = if (lang == "pl") "Koszt Calkowity ($currency)" else "Total Cost ($currency)"
                        val headerFull = if (lang == "pl") "Do pelna" else "Full Tank"

                        // Rows end with a bare \n, and the fields are split by semicolons to suit
                        // the comma decimals.
                        writer.append("$headerDate;$headerOdo;$headerLiters;$headerPrice;$headerCost;$headerFull\n")

                        // Times are written in the device's default locale and time zone, to the
                        // minute.
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        // Rows are sorted by odometer rather than date; sortedBy is stable and
                        // returns a new list, so equal readings keep their input order and the
                        // caller's list is untouched.
                        val sortedEntries = entries.sortedBy { it.odometer }

                        for (entry in sortedEntries) {
                            val dateStr = dateFormat.format(Date(entry.date))
                            // toInt truncates, so 12345.9 km is written as 12345.
                            val odoStr = entry.odometer.toInt().toString()
                            val litersStr = formatForExcel(entry.liters)
                            val pricePerLStr = formatForExcel(entry.pricePerLiter)
                            val totalCostStr = formatForExcel(entry.totalCost)
                            // The Yes/No text follows lang through tr, just like the headers.
                            val isFullStr = if (entry.isFullTank) tr(lang, "Yes", "Tak") else tr(lang, "No", "Nie")

                            writer.append("$dateStr;$odoStr;$litersStr;$pricePerLStr;$totalCostStr;$isFullStr\n")
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, tr(lang, "CSV Saved!", "Plik CSV zapisany!"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, tr(lang, "Error: ", "Błąd: ") + e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
