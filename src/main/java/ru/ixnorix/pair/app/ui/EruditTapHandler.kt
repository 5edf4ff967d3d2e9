/*
 * Turns a single tap on the 11x11 board into an edit of the pending move, and does nothing once
 * the game is over. Tapping a tile placed this turn removes it; otherwise the chosen rack letter
 * goes onto an empty cell. New maps are handed back through setMove, and chosen is shared with the
 * rack selection.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.floor

// одиночное нажатие по полю 11x11: снимает фишку, поставленную в этом ходу,
// либо ставит выбранную букву с полки на пустую клетку
fun eruditTapHandler(
    state: EruditRules.State,
    move: Map<Int, Char>,
    rack: List<Char>,
    haptics: HapticFeedback,
    setMove: (Map<Int, Char>) -> Unit,
    chosen: MutableIntState,
): PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures { offset ->
        if (!state.over) {
            // A width of 1100 gives a pad of 22 and a cell of 96, so x=214 falls in column 2.
            val pad = size.width * 0.020f
            val cell = (size.width - pad * 2) / EruditRules.N
            val col = floor((offset.x - pad) / cell).toInt()
            val row = floor((offset.y - pad) / cell).toInt()
            if (row in 0 until EruditRules.N && col in 0 until EruditRules.N) {
                val idx = row * EruditRules.N + col
                when {
                    idx in move -> setMove(move - idx)
                    state.board[idx] != ' ' ||
                        chosen.intValue !in rack.indices -> Unit
                    else -> {
                        setMove(move + (idx to rack[chosen.intValue]))
                        // Setting -1 puts chosen outside rack.indices, so later taps place nothing
                        // until another letter is picked.
                        chosen.intValue = -1
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    }
                }
            }
        }
    }
}
