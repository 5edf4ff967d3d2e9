/*
 * Fixed brand colours for places that draw outside the theme (onboarding, game art): Navy is the
 * brand navy of the light theme, Ink its text use, Muted the secondary text.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.Color

internal val Navy = Color(0xFF101B4D)
internal val Ink = Color(0xFF101B4D)
internal val Muted = Color(0xFF6B6F7B)
