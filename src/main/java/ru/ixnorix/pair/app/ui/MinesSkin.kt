/*
 * Visual themes for the shared minesweeper board, each with a display label.
 */
package ru.ixnorix.pair.app.ui

//  Оформления совместного сапёра.
enum class MinesSkin(val label: String) {
    PEBBLE("Ночная поляна"),
    MEADOW("Лужайка"),
    KEYCAP("Клавиши"),
    JELLY("Мармелад"),
}
