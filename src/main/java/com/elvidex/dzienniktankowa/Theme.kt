package com.elvidex.dzienniktankowa

import androidx.compose.ui.graphics.Color
import java.util.Locale

/** Picks the Polish text for "pl" and the English one for any other language. */
fun tr(lang: String, en: String, pl: String): String = if (lang == "pl") pl else en

val cardWhite = Color(0xFFFFFFFF)
val inputBg = Color(0xFFE5E7EB)

/** Two decimals, as every amount in the app is shown. */
fun Double.format2(): String = String.format(Locale.US, "%.2f", this)
