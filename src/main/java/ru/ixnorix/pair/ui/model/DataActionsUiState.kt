/*
 * Export and delete flags with optional texts; the defaults describe an idle state.
 */
package ru.ixnorix.pair.ui.model

data class DataActionsUiState(
    val autoDeleteLabel: String? = null,
    val isExporting: Boolean = false,
    val isDeleting: Boolean = false,
    val showDeleteConfirmation: Boolean = false,
    val errorMessage: String? = null,
)
