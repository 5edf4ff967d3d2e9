package ru.ixnorix.pair.app.ui

/** Icon glyphs. */
enum class PairIcon { TODAY, TOGETHER, WE, PROFILE, SHIELD, LOCK, CHECK, CLOSE, HEART, ARROW, MAP, TALK }
