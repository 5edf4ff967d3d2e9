package ru.ixnorix.pair.app.ui

/** Checkers game state to start from: board, side to move, selection, taken squares and capture chain. */
data class CheckersPreset(
    val board: List<Int>,
    val toMove: Int = 1,
    val selected: Int = -1,
    val taken: Set<Int> = emptySet(),
    val chain: Int = -1,
)
