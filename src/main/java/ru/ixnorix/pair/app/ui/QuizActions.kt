/*
 * Groups quiz callbacks into one object; none has a default, and onChoose passes a first flag plus
 * an index.
 */
package ru.ixnorix.pair.app.ui

internal class QuizActions(
    val onClose: () -> Unit, val onSafety: () -> Unit, val onRetry: () -> Unit,
    val onChoose: (first: Boolean, idx: Int) -> Unit, val onNext: () -> Unit,
    val onBack: () -> Unit, val onSoon: () -> Unit)
