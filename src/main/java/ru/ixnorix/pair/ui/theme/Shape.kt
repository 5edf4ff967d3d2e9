/*
 * Material 3 shape scale for PairTheme, with rounded corners growing from 8dp at extraSmall to
 * 28dp at extraLarge.
 */
package ru.ixnorix.pair.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

@Suppress("MagicNumber")
val PairShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)
