/*
 * A labelled value shown on a report card.
 */
package ru.ixnorix.pair.ui.model

data class ReportMetricUi(
    val label: String,
    val value: String,
)
