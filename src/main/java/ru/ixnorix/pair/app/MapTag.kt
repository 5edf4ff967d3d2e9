/*
 * Label text paired with a Tone; data-class equality compares both fields.
 */
package ru.ixnorix.pair.app

data class MapTag(val text: String, val tone: Tone)
