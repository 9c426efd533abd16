/*
 * Attaches generated PNG images through the image picker and checks where the stored receipt goes
 * and what size it is, that it shows in the dialog, that an edit replaces it and deletes the old
 * file, and that deleting the entry removes the new one.
 */
package com.elvidex.dzienniktankowa

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics make Bitmap compress and decode real images, so the stored sizes can be checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptTest : AppTest() {
    /** Serves a width x height PNG under a content:// uri and picks it on the open form. */
    private fun attach(name: String, width: Int, height: Int) {
        // The content resolver serves these PNG bytes for the uri, so the form can read the image
        // the picker returns.
        val uri = Uri.parse("content://photos/$name")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, png.toByteArray().inputStream())
        click("Zdjęcie paragonu")
        answerPicker(uri)
        rule.onNodeWithText("Paragon dołączony").assertExists()
    }

    /**
     * The saved receipt uri is a file uri; its path is the stored copy.
     */
    private fun receiptFile() = File(Uri.parse(vm.entries.single().receiptUri).path!!)

    @Test
    fun receiptIsDownscaledShownReplacedOnEditAndDeletedWithTheEntry() {
        click("Dodaj")
        // A 2400 × 1600 image is stored at 1200 × 800, while the 300 × 200 one later keeps its
        // size.
        attach("large.png", 2400, 1600)
        fillForm("2024-03-01", "1000", "40", "6")
        await { vm.entries.singleOrNull()?.receiptUri != null }
        val first = receiptFile()
        // Stored copies go into the app's receipts folder.
        assertEquals(File(rule.activity.filesDir, "receipts"), first.parentFile)
        BitmapFactory.decodeFile(first.path).run { assertEquals(listOf(1200, 800), listOf(width, height)) }
        click("Paragon")
        rule.onNodeWithContentDescription("Paragon").assertExists()
        click("Zamknij")
        click("Edytuj")
        attach("small.png", 300, 200)
        click("Zapisz")
        // Waits for a uri other than the first, since the edited entry keeps its id.
        await { vm.entries.singleOrNull()?.receiptUri.let { it != null && it != Uri.fromFile(first).toString() } }
        // Replacing a receipt deletes the previous copy.
        assertFalse(first.exists())
        val second = receiptFile()
        BitmapFactory.decodeFile(second.path).run { assertEquals(listOf(300, 200), listOf(width, height)) }
        click("Usuń")
        click("Tak")
        await { vm.entries.isEmpty() && !second.exists() }
    }
}
