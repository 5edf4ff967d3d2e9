/*
 * Picks light or dark from the theme mode, then exposes matching extended colors and backdrop
 * through composition locals and wraps content in MaterialTheme with the matching color scheme,
 * shapes and typography.
 */
package ru.ixnorix.pair.ui.theme.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun PairAppTheme(
    mode: ThemeMode = ThemeMode.SYSTEM,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows the device setting; DAWN always forces light and DUSK always forces dark.
    val dark = when (mode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.DAWN -> false
        ThemeMode.DUSK -> true
    }
    // All three color sets come from one dark flag, so they never mix light and dark.
    CompositionLocalProvider(
        LocalPairAppColors provides if (dark) PairAppDarkExtended else PairAppLightExtended,
        LocalPairAppBackdrop provides if (dark) PairAppDarkBackdrop else PairAppLightBackdrop,
    ) {
        MaterialTheme(
            colorScheme = if (dark) PairAppDarkColorScheme else PairAppLightColorScheme,
            shapes = PairAppShapes,
            typography = PairAppTypography,
            content = content,
        )
    }
}
