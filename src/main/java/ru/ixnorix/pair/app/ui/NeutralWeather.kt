package ru.ixnorix.pair.app.ui

/** A weather reading: the current value, the sky and a list of per-day pairs. */
internal class NeutralWeather(val now: String, val sky: String, val days: List<Pair<String, String>>)
