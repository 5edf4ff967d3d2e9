package ru.ixnorix.pair.app

/** Тон акцента. */
enum class Tone { GOOD, CAUTION, NEUTRAL }
