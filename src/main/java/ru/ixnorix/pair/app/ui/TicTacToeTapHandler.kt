/*
 * Builds a pointer-input handler that maps a tap to a cell index on a square board. On a legal
 * move it writes the current player's mark into a copied cell list, records that index and plays
 * haptic feedback. The over and toMove values are captured when the handler is built and stay
 * fixed inside it.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlin.math.floor

/** Ставит ход текущего игрока в клетку под тапом, если партия не окончена и клетка свободна. */
internal fun ticTacToeTapHandler(
    over: Boolean,
    mode: TicTacToeRules.Mode,
    haptics: HapticFeedback,
    cells: MutableState<List<Int>>,
    toMove: Int,
    last: MutableIntState,
): PointerInputEventHandler =
    PointerInputEventHandler {
        detectTapGestures { tap ->
            // Размер клетки считается по ширине поля, с внешним отступом в 5% ширины.
            val pad = size.width * 0.05f
            // For example, a width of 300 with a 3-cell mode gives pad 15 and cell 90, so a tap at
            // x 200 lands in column (200 - 15) / 90 = 2.
            val cell = (size.width - 2 * pad) / mode.size
            val col = floor((tap.x - pad) / cell).toInt()
            val row = floor((tap.y - pad) / cell).toInt()
            // A tap inside the leading padding gives a fraction between -1 and 0, and floor
            // rounds it down to -1, so such taps fall outside the board.
            if (!over &&
                row in 0..<mode.size && col in 0..<mode.size &&
                cells.value[row * mode.size + col] == 0
            ) {
                val i = row * mode.size + col
                // A new list is assigned instead of mutating in place, so the state's value
                // actually changes and its readers are notified.
                cells.value = cells.value.toMutableList().also { it[i] = toMove }
                last.intValue = i
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
        }
    }
