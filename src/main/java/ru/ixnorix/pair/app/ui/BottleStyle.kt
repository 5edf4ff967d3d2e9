package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.Color

/** Colours of one bottle look: text, card, truth/dare gradients and chip. */
internal class BottleStyle internal constructor(
    val dark: Boolean,
    val text: Color,
    val soft: Color,
    val card: Color,
    val cardBorder: Color,
    val cardText: Color,
    val truth: List<Color>,
    val dare: List<Color>,
    val chip: Color,
)
