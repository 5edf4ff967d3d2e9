/*
 * One titled section of the report screen with an optional summary and its cards.
 */
package ru.ixnorix.pair.ui.model

data class ReportSectionUi(
    val id: String,
    val title: String,
    val summary: String? = null,
    val cards: List<ReportCardUi>,
)
