/*
 * The screens before the questions: Home (go solo, create a pair or join one by code), setup
 * (name and consents for the chosen journey) and the invite with the pair code to share. Each
 * draws only from its state and passes every input to its callbacks.
 */
package ru.ixnorix.pair.ui.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import ru.ixnorix.pair.ui.model.ANALYTICS_CONSENT_TEXT
import ru.ixnorix.pair.ui.model.HomeCallbacks
import ru.ixnorix.pair.ui.model.HomeUiState
import ru.ixnorix.pair.ui.model.InviteCallbacks
import ru.ixnorix.pair.ui.model.InviteUiState
import ru.ixnorix.pair.ui.model.PROCESSING_CONSENT_TEXT
import ru.ixnorix.pair.ui.model.PairJourney
import ru.ixnorix.pair.ui.model.PartnerProgress
import ru.ixnorix.pair.ui.model.SENSITIVE_CONSENT_TEXT
import ru.ixnorix.pair.ui.model.SetupCallbacks
import ru.ixnorix.pair.ui.model.SetupUiState

/**
 * Offers three ways in: solo, creating a pair, or joining with a partner's code. Every input is
 * disabled while state.isBusy; the join button also waits for state.canJoinPair, which this screen
 * only reads and never computes.
 */
@Composable
fun HomeScreen(
    state: HomeUiState,
    callbacks: HomeCallbacks,
    modifier: Modifier = Modifier,
) {
    PairScreenScaffold(title = "Pair", onBack = null, modifier = modifier) {
        PairScreenTitle(
            title = "Как устроены решения в вашей паре",
            body = "Ответьте на вопросы сами или вместе с партнёром и получите понятную карту.",
        )
        PairPrimaryButton("Пройти самому", callbacks.onSoloSelected, enabled = !state.isBusy)
        PairOutlinedButton("Создать пару", callbacks.onCreatePairSelected, enabled = !state.isBusy)
        PairCard {
            Text("Есть код от партнёра?", style = MaterialTheme.typography.titleMedium)
            // The field is controlled: it shows state.pairCode, so typed text appears only after
            // onPairCodeChanged leads to a new state. Characters capitalization only asks the
            // keyboard for capitals; pasted or lower-case input still reaches the callback as
            // typed.
            OutlinedTextField(
                value = state.pairCode,
                onValueChange = callbacks.onPairCodeChanged,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isBusy,
                singleLine = true,
                label = { Text("Код пары") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            )
            PairInlineError(state.pairCodeError)
            PairPrimaryButton("Присоединиться", callbacks.onJoinPair, enabled = state.canJoinPair && !state.isBusy)
        }
    }
}

/** The sensitive-topic consent is offered only when the server has that domain switched on. */
@Composable
fun SetupScreen(
    state: SetupUiState,
    callbacks: SetupCallbacks,
    modifier: Modifier = Modifier,
) {
    // takeUnless yields null while isSubmitting, so no back action is handed to the scaffold
    // during session creation.
    PairScreenScaffold(
        title = "Перед началом",
        onBack = callbacks.onBack.takeUnless { state.isSubmitting },
        modifier = modifier,
    ) {
        PairScreenTitle(
            title = when (state.journey) {
                PairJourney.Solo -> "Личное прохождение"
                PairJourney.CreatePair -> "Новая пара"
                PairJourney.JoinPair -> "Присоединяемся к паре"
            },
            body = state.pairCode?.let { "Код пары: $it" },
        )
        OutlinedTextField(
            value = state.name,
            onValueChange = callbacks.onNameChanged,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isSubmitting,
            singleLine = true,
            label = { Text("Имя (необязательно)") },
        )
        PairCard {
            // Consent given at the legal step stays ticked here.
            PairConsentRow(
                checked = state.processingConsent,
                text = PROCESSING_CONSENT_TEXT,
                onCheckedChange = callbacks.onProcessingConsentChanged,
                enabled = !state.isSubmitting && !state.processingConsentAlreadyAccepted,
            )
            if (state.sensitiveDomainEnabled) {
                // Its tick lives in state.sensitiveConsent whether or not the row is shown; hiding
                // the row does not clear it.
                PairConsentRow(
                    checked = state.sensitiveConsent,
                    text = SENSITIVE_CONSENT_TEXT,
                    onCheckedChange = callbacks.onSensitiveConsentChanged,
                    enabled = !state.isSubmitting,
                )
            }
            // Analytics consent is independent of the other two and is locked only while
            // submitting.
            PairConsentRow(
                checked = state.analyticsConsent,
                text = ANALYTICS_CONSENT_TEXT,
                onCheckedChange = callbacks.onAnalyticsConsentChanged,
                enabled = !state.isSubmitting,
            )
        }
        PairInlineError(state.errorMessage)
        // Enablement follows state.canContinue alone; the label switches to the progress text
        // while isSubmitting.
        PairPrimaryButton(
            text = if (state.isSubmitting) "Создаём сессию…" else "Начать",
            onClick = callbacks.onContinue,
            enabled = state.canContinue,
        )
    }
}

/**
 * Shows the pair code to share and the partner's progress. Sharing is blocked while isSharing, but
 * going to the questions is always enabled, so the user need not wait for the partner to join.
 */
@Composable
fun InviteScreen(
    state: InviteUiState,
    callbacks: InviteCallbacks,
    modifier: Modifier = Modifier,
) {
    PairScreenScaffold(title = "Приглашение", onBack = null, modifier = modifier) {
        PairScreenTitle(
            title = "Пригласите партнёра",
            body = "Партнёр вводит этот код на главном экране Pair. Отвечайте каждый сам.",
        )
        PairCard {
            Text("Код пары", style = MaterialTheme.typography.labelLarge)
            Text(state.pairCode, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            // The same three texts appear in WaitingScreen; change both to keep the two screens
            // consistent.
            Text(
                when (state.partnerProgress) {
                    PartnerProgress.Invited -> "Партнёр ещё не подключился"
                    PartnerProgress.Answering -> "Партнёр отвечает"
                    PartnerProgress.Finished -> "Партнёр закончил"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        PairInlineError(state.errorMessage)
        PairPrimaryButton("Отправить код", callbacks.onShareInvite, enabled = !state.isSharing)
        PairOutlinedButton("Перейти к вопросам", callbacks.onStartQuiz)
    }
}
