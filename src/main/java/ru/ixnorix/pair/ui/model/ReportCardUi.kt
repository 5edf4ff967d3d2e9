/*
 * One report card: a title, body text, optional metrics and an emphasis that picks its colours.
 */
package ru.ixnorix.pair.ui.model

data class ReportCardUi(
    val id: String,
    val title: String,
    val body: String,
    val metrics: List<ReportMetricUi> = emptyList(),
    val emphasis: ReportCardEmphasis = ReportCardEmphasis.Supporting,
)
