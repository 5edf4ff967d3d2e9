/*
 * Holder for one onboarding slide: art value, title and text.
 */
package ru.ixnorix.pair.app.ui

internal data class Slide(
    val art: Int,
    val title: String,
    val text: String,
)
