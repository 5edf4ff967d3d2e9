/*
 * The report: its sections of cards with metrics, then the data actions (export, delete behind a
 * confirmation, the auto-delete date) and a new session.
 */
package ru.ixnorix.pair.ui.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.ixnorix.pair.ui.model.DataActionsUiState
import ru.ixnorix.pair.ui.model.IndividualReportUiState
import ru.ixnorix.pair.ui.model.ReportCallbacks
import ru.ixnorix.pair.ui.model.ReportCardEmphasis
import ru.ixnorix.pair.ui.model.ReportCardUi

/**
 * Draws the report top to bottom: title and summary, then each section in list order with its
 * title, optional summary and cards, then the data actions and the restart button. Every button on
 * this screen reads state.dataActions.isDeleting, so while a delete runs none of them can be
 * pressed.
 */
@Composable
fun IndividualReportScreen(
    state: IndividualReportUiState,
    callbacks: ReportCallbacks,
    modifier: Modifier = Modifier,
) {
    PairScreenScaffold(title = "Результат", onBack = null, modifier = modifier) {
        PairScreenTitle(title = state.title, body = state.summary)
        state.sections.forEach { section ->
            Text(section.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            // A null summary leaves no line between the section title and its cards.
            section.summary?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            section.cards.forEach { ReportCard(it) }
        }
        DataActions(state.dataActions, callbacks)
        // Disabled while deleting, so a new session cannot be started until whoever holds the
        // state clears isDeleting.
        PairOutlinedButton("Начать заново", callbacks.onRestart, enabled = !state.dataActions.isDeleting)
    }
}

/**
 * Picks the card colour from its emphasis: Primary takes primaryContainer, Supporting (the
 * ReportCardUi default) takes surfaceContainerLow and Attention takes errorContainer. Because the
 * when has no else branch, a new ReportCardEmphasis value will not compile until it gets a colour
 * here.
 */
@Composable
private fun ReportCard(card: ReportCardUi) {
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = when (card.emphasis) {
            ReportCardEmphasis.Primary -> colors.primaryContainer
            ReportCardEmphasis.Supporting -> colors.surfaceContainerLow
            ReportCardEmphasis.Attention -> colors.errorContainer
        },
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(card.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(card.body, style = MaterialTheme.typography.bodyMedium)
            // Cards with no metrics (the default empty list) show only title and body; each metric
            // is a row with the label at the start and the bold value pushed to the far end.
            card.metrics.forEach { metric ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(metric.label, style = MaterialTheme.typography.labelLarge)
                    Text(metric.value, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Delete takes two taps: onShowDeleteConfirm only asks the state holder to set
 * showDeleteConfirmation, and the confirming branch appears only when that new state arrives here.
 */
@Composable
private fun DataActions(state: DataActionsUiState, callbacks: ReportCallbacks) {
    PairCard {
        Text("Ваши данные", style = MaterialTheme.typography.titleMedium)
        state.autoDeleteLabel?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        PairInlineError(state.errorMessage)
        // Disabled while exporting or deleting, so a second export cannot start and export and
        // delete cannot both be started from this card.
        PairOutlinedButton(
            text = if (state.isExporting) "Готовим файл…" else "Скачать ответы (JSON)",
            onClick = callbacks.onExport,
            enabled = !state.isExporting && !state.isDeleting,
        )
        if (state.showDeleteConfirmation) {
            Text("Удалить сессию с сервера? Отменить это нельзя.", fontWeight = FontWeight.SemiBold)
            PairPrimaryButton(
                text = if (state.isDeleting) "Удаляем…" else "Да, удалить",
                onClick = callbacks.onDelete,
                enabled = !state.isDeleting,
            )
            // Dismissing is blocked during deletion as well, so the confirmation stays up while
            // isDeleting is set.
            PairOutlinedButton("Не удалять", callbacks.onDismissDeleteConfirm, enabled = !state.isDeleting)
        } else {
            PairOutlinedButton("Удалить сессию", callbacks.onShowDeleteConfirm, enabled = !state.isDeleting)
        }
    }
}
