/*
 * Fills the whole screen behind the given content and picks the look from LocalBandStyle. The
 * neutral style gets one flat colour, and every other style stacks two radial glows from
 * PairTokens.backdrop over the theme background.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

import ru.ixnorix.pair.ui.theme.app.PairTokens

/**
 * Общий фон экранов: фон темы с двумя радиальными свечениями (розовым в левом верхнем углу
 * и голубым справа внизу). В нейтральном стиле полосы — ровный фон без свечений.
 */
@Composable
fun PairBackground(content: @Composable () -> Unit) {
    val backdrop = PairTokens.backdrop
    // Returning from this branch means the glow layers are never built for the neutral style, and
    // content is composed once on either path.
    if (LocalBandStyle.current.neutral) {
        // Светлый brandNavy означает тёмную тему: тогда фон темы, иначе белый.
        val dark = PairTokens.colors.brandNavy.red > 0.5f
        Box(Modifier.fillMaxSize().background(if (dark) MaterialTheme.colorScheme.background else Color.White)) { content() }
        return
    }
    // Background modifiers draw in order, so the theme fill lies underneath and each glow paints
    // over it; glow centres and radii are fixed pixel values that do not scale with the box size.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .background(
                Brush.radialGradient(
                    listOf(backdrop.bgGlowPink, Color.Transparent),
                    center = Offset(0f, 0f),
                    radius = 900f,
                ),
            )
            .background(
                Brush.radialGradient(
                    listOf(backdrop.bgGlowSky, Color.Transparent),
                    center = Offset(1400f, 2400f),
                    radius = 1100f,
                ),
            ),
    ) {
        content()
    }
}
