/*
 * Renders two stateless Compose screens: a one-question-at-a-time quiz with a Likert score row,
 * and a decision map where each domain gets two rows of choices, one for who decides and one for
 * importance. Neither screen keeps any state of its own. Each draws from the UI state object it
 * receives and passes every tap to a callback. A selection shows up only once the caller returns
 * updated state. On the map screen, each card binds its domain id into the lambdas it hands down,
 * so the shared choice strip only reports a bare Int value.
 */
package ru.ixnorix.pair.ui.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.ixnorix.pair.ui.model.ChoiceOptionUi
import ru.ixnorix.pair.ui.model.DomainDecisionUi
import ru.ixnorix.pair.ui.model.DomainMapCallbacks
import ru.ixnorix.pair.ui.model.DomainMapUiState
import ru.ixnorix.pair.ui.model.QuizCallbacks
import ru.ixnorix.pair.ui.model.QuizUiState

/**
 * Draws the current question from QuizUiState, with progress, the question number, an optional
 * topic chip, the prompt and a score card. Continue and back actions go through QuizCallbacks.
 */
@Composable
fun QuizScreen(
    state: QuizUiState,
    callbacks: QuizCallbacks,
    modifier: Modifier = Modifier,
) {
    // takeIf yields null when canGoBack is false, so the scaffold gets no back handler at all
    // rather than one that does nothing.
    PairScreenScaffold(
        title = "Вопросы",
        modifier = modifier,
        onBack = callbacks.onBack.takeIf { state.canGoBack },
    ) {
        PairRuntimeProgress(state.progress)

        // coerceAtLeast keeps the counter from showing zero. A state with questionNumber 0 and
        // questionCount 0 renders as 1 of 1, while 3 and 12 pass through unchanged.
        Text(
            text = "Вопрос ${state.questionNumber.coerceAtLeast(1)} из ${state.questionCount.coerceAtLeast(1)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )

        // The topic chip is drawn only when the question carries a non-null topic. Otherwise
        // nothing takes its place.
        state.question.topic?.let { topic ->
            Surface(
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
            ) {
                Text(
                    text = topic,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        Text(
            text = state.question.prompt,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
        )

        PairCard {
            Text(
                text = "Насколько это про вас?",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Scoring is locked while isSubmitting, so the answer cannot change while it is being
            // saved. The chosen score lives in state and comes back as selectedScore.
            LikertScoreRow(
                selectedScore = state.selectedScore,
                enabled = !state.isSubmitting,
                onScoreSelected = callbacks.onScoreSelected,
            )
            // Both end labels have weight 1f, so each gets half the row width and a long label
            // wraps instead of crowding the other.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    text = state.question.lowLabel,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = state.question.highLabel,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        PairInlineError(state.errorMessage)
        // The button text follows isSubmitting, but whether it can be tapped depends only on
        // canContinue from state.
        PairPrimaryButton(
            text = if (state.isSubmitting) "Сохраняем…" else "Продолжить",
            onClick = callbacks.onContinue,
            enabled = state.canContinue,
        )
    }
}

/**
 * Lists every domain from DomainMapUiState as a card. It shows a completion count and submits
 * through DomainMapCallbacks once state allows it.
 */
@Composable
fun DomainMapScreen(
    state: DomainMapUiState,
    callbacks: DomainMapCallbacks,
    modifier: Modifier = Modifier,
) {
    PairScreenScaffold(
        title = "Карта решений",
        modifier = modifier,
        onBack = callbacks.onBack.takeIf { !state.isSubmitting },
    ) {
        PairRuntimeProgress(state.progress)

        PairScreenTitle(
            title = "Теперь — как вы принимаете решения",
            body = "Кто, по-вашему, должен иметь последнее слово в каждой сфере — и насколько это важно? «Строго вместе» тоже полноценная позиция.",
        )

        // The completed count comes from state and is not recounted from the domains here. Seven
        // domains with three done read as 3 of 7.
        Text(
            text = "Заполнено ${state.completedDomains} из ${state.domains.size} сфер",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )

        // Each card's lambdas capture domain.id, so a tap in any card reaches the callback as an
        // (id, value) pair.
        state.domains.forEach { domain ->
            DomainDecisionCard(
                domain = domain,
                distributionOptions = state.distributionOptions,
                importanceOptions = state.importanceOptions,
                enabled = !state.isSubmitting,
                onDistributionSelected = { value ->
                    callbacks.onDistributionSelected(domain.id, value)
                },
                onImportanceSelected = { value ->
                    callbacks.onImportanceSelected(domain.id, value)
                },
            )
        }

        // Validation text comes straight from state, and nothing here checks that every domain is
        // complete before submit.
        PairInlineError(state.validationMessage)
        PairPrimaryButton(
            text = if (state.isSubmitting) "Собираем результат…" else "Собрать результат",
            onClick = callbacks.onSubmit,
            enabled = state.canSubmit,
        )
    }
}

/**
 * One domain's card: a title row with an optional done badge, then two choice strips. Distribution
 * and importance are edited independently.
 */
@Composable
private fun DomainDecisionCard(
    domain: DomainDecisionUi,
    distributionOptions: List<ChoiceOptionUi>,
    importanceOptions: List<ChoiceOptionUi>,
    enabled: Boolean,
    onDistributionSelected: (Int) -> Unit,
    onImportanceSelected: (Int) -> Unit,
) {
    PairCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = domain.title,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // The badge follows isComplete from the model and is not derived from the two
            // selections shown below it.
            if (domain.isComplete) {
                Surface(
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ) {
                    Text(
                        text = "Готово",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }

        Text("Кто решает", style = MaterialTheme.typography.labelLarge)
        // A null distribution matches no option value, so no chip in this strip appears selected.
        ChoiceOptionStrip(
            options = distributionOptions,
            selectedValue = domain.distribution,
            enabled = enabled,
            onSelected = onDistributionSelected,
        )

        Text("Важность", style = MaterialTheme.typography.labelLarge)
        ChoiceOptionStrip(
            options = importanceOptions,
            selectedValue = domain.importance,
            enabled = enabled,
            onSelected = onImportanceSelected,
        )
    }
}

/**
 * A horizontal row of chips that act as a single-choice group. Exactly the chip whose value equals
 * selectedValue is highlighted, and a tap reports that chip's value.
 */
@Composable
private fun ChoiceOptionStrip(
    options: List<ChoiceOptionUi>,
    selectedValue: Int?,
    enabled: Boolean,
    onSelected: (Int) -> Unit,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Option values serve as LazyRow item keys, so they must be unique within one list, since
        // Compose rejects duplicate keys.
        items(
            items = options,
            key = ChoiceOptionUi::value,
        ) { option ->
            val selected = selectedValue == option.value
            // The 44dp minimum height keeps each chip a usable touch target. Radio-button
            // semantics let accessibility services announce the group as a single choice.
            Surface(
                modifier = Modifier
                    .heightIn(min = 44.dp)
                    .selectable(
                        selected = selected,
                        enabled = enabled,
                        role = Role.RadioButton,
                        onClick = { onSelected(option.value) },
                    ),
                shape = MaterialTheme.shapes.small,
                color = if (selected) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceContainer
                },
                contentColor = if (selected) {
                    MaterialTheme.colorScheme.onPrimaryContainer
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                border = BorderStroke(
                    width = 1.dp,
                    color = if (selected) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.outlineVariant
                    },
                ),
            ) {
                Text(
                    text = option.label,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
