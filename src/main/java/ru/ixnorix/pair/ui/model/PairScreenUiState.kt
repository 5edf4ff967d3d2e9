/*
 * Sealed marker for screen states; implementers such as LoadingUiState must share this package and
 * module.
 */
package ru.ixnorix.pair.ui.model

sealed interface PairScreenUiState
