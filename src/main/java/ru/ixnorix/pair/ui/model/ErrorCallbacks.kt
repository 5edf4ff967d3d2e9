/*
 * Retry and go-home handlers, both no-ops unless supplied.
 */
package ru.ixnorix.pair.ui.model

data class ErrorCallbacks(
    val onRetry: () -> Unit = {},
    val onGoHome: () -> Unit = {},
)
