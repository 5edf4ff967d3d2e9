/*
 * The composition locals PairAppTheme fills and the PairTokens accessors the screens read them
 * through. Outside PairAppTheme the light set is the default.
 */
package ru.ixnorix.pair.ui.theme.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf

val LocalPairAppColors = staticCompositionLocalOf { PairAppLightExtended }
val LocalPairAppBackdrop = staticCompositionLocalOf { PairAppLightBackdrop }

/** Токены дизайна: дополнительные цвета и фон текущей темы. */
object PairTokens {
    val colors: PairAppExtendedColors
        @Composable @ReadOnlyComposable get() = LocalPairAppColors.current
    val backdrop: PairAppBackdrop
        @Composable @ReadOnlyComposable get() = LocalPairAppBackdrop.current
}
