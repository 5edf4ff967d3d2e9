/*
 * Holds the glow and cover scrim colors supplied for each light or dark theme.
 */
package ru.ixnorix.pair.ui.theme.app

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class PairAppBackdrop(
    val bgGlowPink: Color,
    val bgGlowSky: Color,
    val coverScrim: Color,
)
