/*
 * Converts a tap into a board square and acts on it. A target square plays its step through
 * checkersScreenPlay. Otherwise the selection changes through setCheckersScreenSelected. All state
 * lives in the passed holders. Taps do nothing once winner is nonzero.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.floor

/** Maps a tap to a board square, then plays a target move or changes the selection. */
private class CheckersTapHandler(
    private val winner: Int,
    private val targets: List<CheckersRules.Step>,
    private val legal: List<CheckersRules.Step>,
    private val haptics: HapticFeedback,
    private val board: MutableState<List<Int>>,
    private val taken: MutableState<List<Int>>,
    private val chain: MutableIntState,
    private val selected: MutableIntState,
    private val toMove: MutableIntState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            if (winner != 0) return@detectTapGestures
            // The board is inset by 3% of the width per side and split into eight cells, with rows
            // measured by the same width. For example, width 800 gives pad 24 and cell 94, so x
            // 120 maps to column 1.
            val pad = size.width * 0.03f
            val cell = (size.width - pad * 2) / 8f
            val cx = floor((offset.x - pad) / cell).toInt()
            val cy = floor((offset.y - pad) / cell).toInt()
            if (cy !in 0..7 || cx !in 0..7) return@detectTapGestures
            // Squares are numbered row by row from the top-left, 0 to 63.
            val sq = cy * 8 + cx
            val hit = targets.firstOrNull { it.to == sq }
            if (hit != null) {
                checkersScreenPlay(haptics, board, taken, chain, selected, toMove, hit)
            } else if (checkersScreenChain(chain) < 0
                && legal.any { it.from == sq }
            ) {
                setCheckersScreenSelected(selected, sq)
            } else if (checkersScreenChain(chain) < 0)
                setCheckersScreenSelected(selected, -1)
        }
    }
}

/** The capture chain's square, or -1 outside a chain. */
internal fun checkersScreenChain(chain: MutableIntState): Int = chain.intValue

internal fun setCheckersScreenSelected(selected: MutableIntState, sq: Int) {
    selected.intValue = sq
}

/**
 * Plays one step as CheckersScreen's play does: a capture that can go on keeps the piece in the
 * chain; otherwise the captured pieces leave the board and the move passes.
 */
internal fun checkersScreenPlay(
    haptics: HapticFeedback,
    board: MutableState<List<Int>>,
    taken: MutableState<List<Int>>,
    chain: MutableIntState,
    selected: MutableIntState,
    toMove: MutableIntState,
    mv: CheckersRules.Step,
) {
    val nb = CheckersRules.apply(board.value, mv)
    haptics.performHapticFeedback(
        if (mv.captured >= 0) HapticFeedbackType.LongPress else HapticFeedbackType.TextHandleMove,
    )
    if (mv.captured >= 0) {
        taken.value = taken.value + mv.captured
        if (CheckersRules.captures(nb, mv.to, taken.value.toSet()).isNotEmpty()) {
            board.value = nb; selected.intValue = mv.to; chain.intValue = mv.to
            return
        }
    }
    board.value = CheckersRules.removeTaken(nb, taken.value.toSet())
    selected.intValue = -1; chain.intValue = -1; taken.value = emptyList()
    toMove.intValue = 3 - toMove.intValue
}
