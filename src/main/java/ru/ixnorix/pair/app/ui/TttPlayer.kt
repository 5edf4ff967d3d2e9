/*
 * Holds a player's name and Compose color.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.Color

internal data class TttPlayer(val name: String, val color: Color)
