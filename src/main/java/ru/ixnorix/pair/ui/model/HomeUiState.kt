/*
 * Home screen state; defaults give an empty code, joining disabled, no error and an idle screen.
 */
package ru.ixnorix.pair.ui.model

data class HomeUiState(
    val pairCode: String = "",
    val canJoinPair: Boolean = false,
    val pairCodeError: String? = null,
    val isBusy: Boolean = false,
) : PairScreenUiState
