/*
 * Holds file-private, fully opaque Compose colours given as packed ARGB values.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.Color

// Palette colours.
private val Red = Color(0xFFE0457B)
private val Ink = Color(0xFF101B4D)
private val CardFelt = Color(0xFFFFFBF4)
private val BackFelt = Color(0xFF7A55D6)
