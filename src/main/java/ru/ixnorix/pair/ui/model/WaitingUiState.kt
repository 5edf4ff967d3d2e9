/*
 * Screen state for waiting after the user's answers are saved until the partner finishes; only
 * pairCode must be supplied, everything else has defaults.
 */
package ru.ixnorix.pair.ui.model

internal data class WaitingUiState(
    val pairCode: String,
    val title: String = "Ждём ответы партнёра",
    val message: String = "Ваши ответы сохранены. Общий результат появится, когда партнёр завершит опрос.",
    val partnerProgress: PartnerProgress = PartnerProgress.Invited,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
) : PairScreenUiState
