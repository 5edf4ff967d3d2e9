/*
 * Shapes and type scale of the app theme: the Material 3 defaults, set in Montserrat, with rounder
 * corners.
 */
package ru.ixnorix.pair.ui.theme.app

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import ru.ixnorix.pair.ui.theme.montserratFontFamily

/**
 * Corner radii grow with each size step, from 8 dp for extraSmall to 32 dp for extraLarge.
 * Components take the step that their Material role maps to.
 */
val PairAppShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(32.dp),
)

/**
 * Only the font family changes, so the size, weight, line height and letter spacing stay those of
 * the style it is called on.
 */
private fun TextStyle.withMontserrat() = copy(fontFamily = montserratFontFamily)

/**
 * Starts from a default Typography and passes all fifteen of its styles back in the constructor's
 * own positional order, display through label, with each one's family swapped.
 */
val PairAppTypography = Typography().run {
    Typography(
        displayLarge.withMontserrat(), displayMedium.withMontserrat(), displaySmall.withMontserrat(),
        headlineLarge.withMontserrat(), headlineMedium.withMontserrat(), headlineSmall.withMontserrat(),
        titleLarge.withMontserrat(), titleMedium.withMontserrat(), titleSmall.withMontserrat(),
        bodyLarge.withMontserrat(), bodyMedium.withMontserrat(), bodySmall.withMontserrat(),
        labelLarge.withMontserrat(), labelMedium.withMontserrat(), labelSmall.withMontserrat(),
    )
}
