/*
 * Error screen state: only the message is required; title, retry label and home option have
 * defaults.
 */
package ru.ixnorix.pair.ui.model

data class ErrorUiState(
    val title: String = "Не получилось загрузить экран",
    val message: String,
    val retryLabel: String = "Повторить",
    val canGoHome: Boolean = true,
) : PairScreenUiState
