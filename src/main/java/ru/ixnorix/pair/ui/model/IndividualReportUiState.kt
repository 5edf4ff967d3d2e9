/*
 * Individual report screen state: the summary and sections are required, while the title and data
 * actions have defaults.
 */
package ru.ixnorix.pair.ui.model

data class IndividualReportUiState(
    val title: String = "Ваш профиль отношений",
    val summary: String,
    val sections: List<ReportSectionUi>,
    val dataActions: DataActionsUiState = DataActionsUiState(),
) : PairScreenUiState
