/*
 * File-private holder for one slide: art value, title and text.
 */
package ru.ixnorix.pair.app.ui

private data class Slide(
    val art: Int,
    val title: String,
    val text: String,
)
