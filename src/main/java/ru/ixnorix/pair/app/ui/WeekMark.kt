/*
 * Holds a label together with two flags, done and today, as one immutable value.
 */
package ru.ixnorix.pair.app.ui

data class WeekMark(val label: String, val done: Boolean, val today: Boolean)
