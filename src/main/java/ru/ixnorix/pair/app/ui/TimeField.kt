package ru.ixnorix.pair.app.ui

/** Какое время правим в окне выбора. */
enum class TimeField { DAILY, QUIET_FROM, QUIET_TO }
