/*
 * Loading screen state; progress defaults to null and cancelling stays off unless set.
 */
package ru.ixnorix.pair.ui.model

data class LoadingUiState(
    val title: String = "Собираем результат",
    val message: String = "Сопоставляем ответы и готовим понятную карту.",
    val progress: Float? = null,
    val canCancel: Boolean = false,
) : PairScreenUiState
