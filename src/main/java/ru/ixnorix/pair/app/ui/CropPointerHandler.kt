/*
 * Turns pinch and drag gestures into a zoom factor and a pan offset. Both are written into shared
 * MutableState values that the caller reads. source, cover and radius are only passed through to
 * clampOffset.
 */
package ru.ixnorix.pair.app.ui

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class CropPointerHandler(
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>,
    private val source: Bitmap,
    private val cover: Float,
    private val radius: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _, pan, zoom, _ ->
            // Zoom is kept between 1x and 4x; the pan is clamped for the new scale.
            val newScale = (scaleState.value * zoom)
                .coerceIn(1f, 4f)
                .also { scaleState.value = it }
            // This uses newScale, which is already capped, so the clamp matches the zoom just
            // stored. For example, scale 3 and zoom 2 give 6, which is stored as 4.
            offsetState.value =
                clampOffset(source, cover, radius, offsetState.value + pan, newScale)
        }
    }
}
