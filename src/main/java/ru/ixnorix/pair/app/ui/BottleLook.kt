/*
 * Enumerates the three bottle deck looks, each carrying its display label.
 */
package ru.ixnorix.pair.app.ui

/** Visual looks of the bottle deck; [label] is the name shown to the user. */
enum class BottleLook(val label: String) {
    CANDLES("Свечи"), NEON("Неон"), PICNIC("Пикник"),
}
