/*
 * Quiz screen event handlers, each defaulting to a lambda that does nothing.
 */
package ru.ixnorix.pair.ui.model

data class QuizCallbacks(
    val onScoreSelected: (Int) -> Unit = {},
    val onContinue: () -> Unit = {},
    val onBack: () -> Unit = {},
)
