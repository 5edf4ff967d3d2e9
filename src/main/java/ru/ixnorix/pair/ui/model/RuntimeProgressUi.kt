/*
 * Progress through the questionnaire: completed units out of the total, under a label.
 */
package ru.ixnorix.pair.ui.model

data class RuntimeProgressUi(
    val completedUnits: Int,
    val totalUnits: Int,
    val label: String,
)
