package com.elvidex.dzienniktankowa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

object ImageStorageManager {
    
    fun saveImageToInternalStorage(context: Context, uri: Uri): String? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            var bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()

            // A stream that can't be opened or decoded gives no bitmap and no file.
            if (bitmap == null) return null

            // Compress to max 1200px on longest side
            val maxDimension = 1200f
            // For 4000x3000 the scale is min(0.3, 0.4) = 0.3, giving 1200x900; smaller images get
            // a scale above 1 and stay unchanged.
            val scale = Math.min(
                maxDimension / bitmap.width.toFloat(),
                maxDimension / bitmap.height.toFloat()
            )
            
            if (scale < 1.0f) {
                val width = (bitmap.width * scale).toInt()
                val height = (bitmap.height * scale).toInt()
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            }

            val receiptsDir = File(context.filesDir, "receipts")
            if (!receiptsDir.exists()) {
                receiptsDir.mkdirs()
            }

            val destFile = File(receiptsDir, "receipt_${System.currentTimeMillis()}.jpg")
            FileOutputStream(destFile).use { outStream ->
                // 80% quality JPEG
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream)
            }

            Uri.fromFile(destFile).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure is logged and reported as null.
            null
        }
    }

    fun deleteImage(uriString: String?) {
        if (uriString == null) return
        try {
            val uri = Uri.parse(uriString)
            if (uri.scheme == "file") {
                val file = File(uri.path!!)
                if (file.exists()) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
