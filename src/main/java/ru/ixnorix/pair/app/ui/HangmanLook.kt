/*
 * Selectable hangman appearances, each carrying the Russian label shown for it.
 */
package ru.ixnorix.pair.app.ui

enum class HangmanLook(val label: String) {
    GARLAND("Сейчас: гирлянда сердечек"),
    BRIDGE("Мост навстречу"),
    BALLOON("Б. Воздушный шар"),
    LETTER("В. Письмо под сургучом"),
}
