/*
 * Holds the fuel log and settings for the Compose UI. Entries live in Room: a coroutine started at
 * construction copies every emission of the DAO's Flow into a snapshot list, so writes done on the
 * IO dispatcher reach the screen only through that Flow. Settings are Compose state, written
 * through to SharedPreferences on each update. Deleting entries also removes receipt image files.
 */
package com.elvidex.dzienniktankowa

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DziennikViewModel(application: Application) : AndroidViewModel(application) {

    // Room - Baza danych
    private val db = Room.databaseBuilder(
        application,
        AppDatabase::class.java, "dziennik-db"
    ).fallbackToDestructiveMigration().build()
    
    private val dao = db.fuelDao()

    // Ustawienia Preferencji (SharedPreferences)
    private val prefs = application.getSharedPreferences("fuel_diary_prefs", Context.MODE_PRIVATE)

    // --- Stany Ustawień ---
    val currency = mutableStateOf(prefs.getString("currency", "PLN") ?: "PLN")
    val language = mutableStateOf(prefs.getString("language", "pl") ?: "pl")
    val calcMode = mutableStateOf(prefs.getString("calcMode", "budget") ?: "budget")
    val maxDistanceLimit = mutableStateOf(prefs.getInt("maxDistanceLimit", 1500))

    // Stan listy wpisów bezpośrednio podłączony do SnapshotStateList, aby Compose automatycznie odświeżał listę
    val entries = mutableStateListOf<FuelEntry>()

    init {
        // Automatyczne subskrybowanie zmian w bazie danych (Flow + Coroutine)
        viewModelScope.launch {
            // Each emission is the whole table sorted newest first, so the list is replaced
            // wholesale rather than patched.
            dao.getAllEntries().collect { roomList ->
                entries.clear()
                entries.addAll(roomList)
            }
        }
    }

    fun saveEntry(entry: FuelEntry) {
        // Zapis nieblokujący io Thread
        viewModelScope.launch(Dispatchers.IO) {
            dao.insertEntry(entry)
        }
    }

    fun deleteEntry(entry: FuelEntry) {
        viewModelScope.launch(Dispatchers.IO) {
            dao.deleteEntry(entry)
            // Runs after the row is deleted, and only file-scheme receipt URIs are removed from
            // disk.
            ImageStorageManager.deleteImage(entry.receiptUri)
        }
    }

    fun clearAll() {
        viewModelScope.launch(Dispatchers.IO) {
            dao.deleteAllEntries()
            
            // Wyczyść pliki paragonów
            val receiptsDir = File(getApplication<Application>().filesDir, "receipts")
            if (receiptsDir.exists()) {
                receiptsDir.deleteRecursively()
            }
        }
    }

    // --- Aktualizacja Ustawień ---
    fun updateCurrency(c: String) {
        // State changes first so the UI reacts at once, and apply() saves in the background.
        currency.value = c
        prefs.edit().putString("currency", c).apply()
    }

    fun updateLanguage(l: String) {
        language.value = l
        prefs.edit().putString("language", l).apply()
    }

    fun updateCalcMode(m: String) {
        calcMode.value = m
        prefs.edit().putString("calcMode", m).apply()
    }

    fun updateMaxDistanceLimit(limit: Int) {
        maxDistanceLimit.value = limit
        prefs.edit().putInt("maxDistanceLimit", limit).apply()
    }
}
