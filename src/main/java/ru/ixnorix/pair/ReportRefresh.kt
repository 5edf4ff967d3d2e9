/*
 * Exposes the view model's report refresh as a plain callback reference.
 */
package ru.ixnorix.pair

internal fun PairViewModel.handleReportRefresh(): () -> Unit = this::refreshReport
