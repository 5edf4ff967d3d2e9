/*
 * Holds a board setup: a mode number, cell values, a last index, a first value defaulting to 1 and
 * two win counters starting at zero.
 */
package ru.ixnorix.pair.app.ui

data class TicTacToePreset(
    val mode: Int,
    val cells: List<Int>,
    val last: Int,
    val first: Int = 1,
    val wins: List<Int> = listOf(0, 0),
)
