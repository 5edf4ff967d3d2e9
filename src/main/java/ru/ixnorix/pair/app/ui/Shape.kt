/*
 * Bundles drawing settings around string d: optional stroke and fill colours, width, and rotation
 * about a pivot.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.Color

internal class Shape(
    val d: String,
    val stroke: Color? = null,
    val fill: Color? = null,
    val width: Float = 1.9f,
    val rotate: Float = 0f,
    val pivotX: Float = 0f,
    val pivotY: Float = 0f
)
