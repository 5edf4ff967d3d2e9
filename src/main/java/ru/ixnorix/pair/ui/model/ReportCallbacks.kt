/*
 * Report screen actions: export, show or hide the delete confirmation, delete, and a new session;
 * each defaults to a no-op.
 */
package ru.ixnorix.pair.ui.model

data class ReportCallbacks(
    val onExport: () -> Unit = {},
    val onShowDeleteConfirm: () -> Unit = {},
    val onDismissDeleteConfirm: () -> Unit = {},
    val onDelete: () -> Unit = {},
    val onRestart: () -> Unit = {},
)
