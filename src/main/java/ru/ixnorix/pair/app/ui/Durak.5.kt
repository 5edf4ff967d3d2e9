/*
 * Fans three FeltCard faces, each drawn 70dp wide, around the centre of a gradient Box; each
 * card's position and tilt come only from its list index.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.abs

// Decorative backdrop: a fan of three cards on a radial gradient.
@Composable
fun DurakArt(modifier: Modifier = Modifier) {
    // The caller's modifier decides the size, and contentAlignment centres every card before its
    // offset is applied.
    Box(modifier.background(Brush.radialGradient(listOf(Color(0xFF5B3B8C), Color(0xFF2E1F57)))), contentAlignment = Alignment.Center) {
        // Index i becomes x = -1, 0, 1. The left card moves 34dp left, drops 8dp and tilts -14
        // degrees. The middle card stays centred and upright, and the right card mirrors the left.
        listOf(DurakRules.Card(1,14), DurakRules.Card(0,13), DurakRules.Card(2,12)).forEachIndexed { i,c ->
            val x = i - 1; Box(Modifier.offset((x * 34).dp, (abs(x) * 8).dp).rotate(x * 14f)) { FeltCard(c, 70.dp, 1) }
        }
    }
}
