/*
 * Named brand colors as fully opaque ARGB constants; Grass, DarkGreen, Lime and LimeLight feed
 * both color schemes.
 */
package ru.ixnorix.pair.ui.theme

import androidx.compose.ui.graphics.Color

internal object PairPalette {
    val Grass = Color(0xFF0F5A05)
    val DarkGreen = Color(0xFF05320A)
    val Lime = Color(0xFF9BC30F)
    val LimeLight = Color(0xFFC3EB91)
    val Mint = Color(0xFFEBFFD7)
    val Amber = Color(0xFFFFD232)
    val Coral = Color(0xFFFF6946)
    val Red = Color(0xFFDC2D50)
    val Violet = Color(0xFFA064DC)
    val Blue = Color(0xFF5A8CD7)
}
