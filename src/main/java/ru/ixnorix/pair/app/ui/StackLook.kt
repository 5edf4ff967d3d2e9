package ru.ixnorix.pair.app.ui

/**
 * Как рисовать колоду сейчас.
 */
enum class StackLook { DARK, PLAIN, PATTERN }
