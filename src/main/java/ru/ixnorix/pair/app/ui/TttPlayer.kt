/*
 * Holds a player's name and Compose color; private, so visible only in this file.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.Color

private data class TttPlayer(val name: String, val color: Color)
