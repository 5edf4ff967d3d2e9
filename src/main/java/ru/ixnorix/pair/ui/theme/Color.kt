/*
 * Builds the two Material 3 color schemes that PairTheme chooses between with its darkTheme flag.
 * Brand roles come from PairPalette and the rest from literal ARGB values, all with an 0xFF alpha
 * byte, so every color is fully opaque. Any role not passed here keeps the library's default.
 */
package ru.ixnorix.pair.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Grass is primary and Lime is inversePrimary here; the dark scheme swaps them. Background and
 * surface share one value. The surfaceContainer steps darken from white at Lowest to Highest, and
 * several roles reuse those steps: secondaryContainer matches surfaceContainer, surfaceVariant
 * matches surfaceContainerHigh, and outlineVariant matches surfaceContainerHighest.
 */
val PairLightColorScheme = lightColorScheme(
    primary = PairPalette.Grass,
    onPrimary = Color.White,
    primaryContainer = PairPalette.LimeLight,
    onPrimaryContainer = Color(0xFF042B08),
    secondary = Color(0xFF4E5949),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFEDF2E6),
    onSecondaryContainer = Color(0xFF171D14),
    tertiary = Color(0xFF55701C),
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFD9F0A8),
    onTertiaryContainer = Color(0xFF121F00),
    background = Color(0xFFFCFDF9),
    onBackground = Color(0xFF171D14),
    surface = Color(0xFFFCFDF9),
    onSurface = Color(0xFF171D14),
    surfaceVariant = Color(0xFFE4EBDB),
    onSurfaceVariant = Color(0xFF4E5949),
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color(0xFFF5F8F0),
    surfaceContainer = Color(0xFFEDF2E6),
    surfaceContainerHigh = Color(0xFFE4EBDB),
    surfaceContainerHighest = Color(0xFFDFE6D6),
    inverseSurface = Color(0xFF2C3228),
    inverseOnSurface = Color(0xFFF0F4EA),
    inversePrimary = PairPalette.Lime,
    outline = Color(0xFF6F7A68),
    outlineVariant = Color(0xFFDFE6D6),
    error = Color(0xFFBA1A1A),
    onError = Color.White,
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
)

/**
 * Mirrors the light scheme's roles. Lime becomes primary, Grass moves to primaryContainer and
 * inversePrimary, and LimeLight becomes tertiary. Here the surfaceContainer steps lighten from
 * Lowest to Highest. inverseSurface reuses onSurface, and inverseOnSurface reuses the light
 * scheme's inverseSurface, so inverted elements keep matching colors across both schemes.
 */
val PairDarkColorScheme = darkColorScheme(
    primary = PairPalette.Lime,
    onPrimary = PairPalette.DarkGreen,
    primaryContainer = PairPalette.Grass,
    onPrimaryContainer = PairPalette.LimeLight,
    secondary = Color(0xFFB6C2AC),
    onSecondary = Color(0xFF222B1D),
    secondaryContainer = Color(0xFF38412F),
    onSecondaryContainer = Color(0xFFDCE7CE),
    tertiary = PairPalette.LimeLight,
    onTertiary = Color(0xFF1B2E0A),
    tertiaryContainer = Color(0xFF2E4712),
    onTertiaryContainer = Color(0xFFD9F0A8),
    background = Color(0xFF0E120C),
    onBackground = Color(0xFFE0E5D9),
    surface = Color(0xFF0E120C),
    onSurface = Color(0xFFE0E5D9),
    surfaceVariant = Color(0xFF3C4436),
    onSurfaceVariant = Color(0xFFC0CAB6),
    surfaceContainerLowest = Color(0xFF090C07),
    surfaceContainerLow = Color(0xFF161B13),
    surfaceContainer = Color(0xFF1A2016),
    surfaceContainerHigh = Color(0xFF232A1E),
    surfaceContainerHighest = Color(0xFF2C3427),
    inverseSurface = Color(0xFFE0E5D9),
    inverseOnSurface = Color(0xFF2C3228),
    inversePrimary = PairPalette.Grass,
    outline = Color(0xFF89927F),
    outlineVariant = Color(0xFF3C4436),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
)
