/*
 * Exposes the view model's reset-to-home action as a plain callback reference.
 */
package ru.ixnorix.pair

internal fun PairViewModel.handleResetToHome(): () -> Unit = this::resetToHome
