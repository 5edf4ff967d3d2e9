/*
 * Top-level state holding the current screen, which starts as a default HomeUiState.
 */
package ru.ixnorix.pair.ui.model

data class PairAppUiState(
    val screen: PairScreenUiState = HomeUiState(),
)
