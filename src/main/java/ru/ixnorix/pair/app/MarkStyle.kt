/*
 * Immutable value holder; data class equality compares gender, dashed and above.
 */
package ru.ixnorix.pair.app

data class MarkStyle(
    val gender: String?,
    val dashed: Boolean,
    val above: Boolean,
)
