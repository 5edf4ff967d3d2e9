/*
 * An immutable value with two selection indices, a rolled flag and two counters, defaulting to
 * zero or false.
 */
package ru.ixnorix.pair.app.ui

data class TenderDiceState(
    val what: Int = 0,
    val how: Int = 0,
    val rolled: Boolean = false,
    val turn: Int = 0,
    val done: Int = 0,
)
