package ru.ixnorix.pair.ui.model

/**
 * UI-модель варианта выбора.
 */
data class ChoiceOptionUi(
    val value: Int,
    val label: String
)
