/*
 * Moves the deck offset with the finger and hands the result to settleDeck. Each drag delta
 * launches its own snapTo in coroutineScope, so the gesture callback never suspends. Drag end and
 * drag cancel both call settleDeck with the same constructor values, so an interrupted gesture is
 * settled exactly like a finished one.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Горизонтальный drag колоды: сдвиг следует за пальцем, по отпусканию или отмене жеста —
// доводка колоды.
internal class DeckDragHandler(
    private val drag: Animatable<Float, AnimationVector1D>,
    private val index: Int,
    private val total: Int,
    private val coroutineScope: CoroutineScope,
    private val width: MutableState<Float>,
    private val still: Boolean,
    private val onMove: (Int) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Consuming each change keeps enclosing handlers from also reacting to it. The new offset
        // is read inside the launched coroutine.
        detectHorizontalDragGestures(
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                coroutineScope.launch { drag.snapTo(drag.value + dragAmount) }
            },
            onDragEnd = { settleDeck(drag, index, total, coroutineScope, width, still, onMove) },
            onDragCancel = { settleDeck(drag, index, total, coroutineScope, width, still, onMove) },
        )
    }
}
