/*
 * Wraps content in MaterialTheme with this package's colors, shapes and typography.
 */
package ru.ixnorix.pair.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * darkTheme follows the system setting unless a caller passes it explicitly; passing false forces
 * PairLightColorScheme.
 */
@Composable
fun PairTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) PairDarkColorScheme else PairLightColorScheme,
        shapes = PairShapes,
        typography = PairTypography,
        content = content,
    )
}
