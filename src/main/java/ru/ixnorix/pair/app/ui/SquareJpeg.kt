/*
 * Encodes a bitmap as JPEG at quality 90 after scaling it to side × side, where side is its
 * smaller dimension capped at 1024 px.
 */
package ru.ixnorix.pair.app.ui

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/** Квадратный кадр в JPEG: сторона не больше 1024 px, качество 90. */
fun squareJpeg(square: Bitmap): ByteArray {
    // For example, 3000×2000 gives side 1024 and 800×600 gives 600; input that is not square is
    // stretched to the square, not cropped.
    val side = minOf(square.width, square.height, 1024)
    val scaled = if (square.width == side && square.height == side) square else Bitmap.createScaledBitmap(square, side, side, true)
    return ByteArrayOutputStream().use { out ->
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out)
        out.toByteArray()
    }
}
