/*
 * Turns horizontal drags into offsets of the top card by adding each drag delta to the shared drag
 * animatable in its own launched coroutine. When the gesture ends or is cancelled, settleCardStack
 * receives the same animatable, width, count, still flag, position and index state, so this
 * handler itself never changes the index.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Horizontal drag moves the top card; releasing or cancelling settles the stack. */
private class CardStackDragHandler(
    private val count: Int,
    private val drag: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val width: MutableFloatState,
    private val still: Boolean,
    private val position: Int,
    private val index: MutableIntState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With zero or one card, returns before detection starts, so drags are ignored entirely.
        if (count < 2) return
        detectHorizontalDragGestures(
            onDragEnd = { settleCardStack(drag, scope, width, count, still, position, index) },
            onDragCancel = { settleCardStack(drag, scope, width, count, still, position, index) },
            onHorizontalDrag = { change, dx ->
                change.consume()
                scope.launch { drag.snapTo(drag.value + dx) }
            })
    }
}
