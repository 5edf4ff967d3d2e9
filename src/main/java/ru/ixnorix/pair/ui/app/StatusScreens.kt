/*
 * The status screens: loading (with an optional progress value and cancel), waiting for the
 * partner (refresh, back home) and an error with retry and an optional way home.
 */
package ru.ixnorix.pair.ui.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.ixnorix.pair.ui.model.ErrorCallbacks
import ru.ixnorix.pair.ui.model.ErrorUiState
import ru.ixnorix.pair.ui.model.LoadingUiState
import ru.ixnorix.pair.ui.model.PartnerProgress
import ru.ixnorix.pair.ui.model.StatusCallbacks
import ru.ixnorix.pair.ui.model.WaitingUiState

/**
 * Shows a title, a message, a progress bar and, only when state.canCancel, a cancel button; no
 * back action is passed.
 */
@Composable
fun LoadingScreen(
    state: LoadingUiState,
    callbacks: StatusCallbacks,
    modifier: Modifier = Modifier,
) {
    PairScreenScaffold(title = "Pair", onBack = null, modifier = modifier) {
        PairScreenTitle(title = state.title, body = state.message)
        // Without a known progress value the bar runs indeterminate.
        val progress = state.progress
        // The value is copied into a local so the null check and the lambda read the same value;
        // the lambda form defers the read to drawing, on Material's 0 to 1 range, so 0.4 fills 40
        // percent of the bar.
        if (progress != null) {
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
        } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        if (state.canCancel) PairOutlinedButton("Отменить", callbacks.onCancel)
    }
}

/**
 * Shows the pair code and the partner's progress with a refresh and a way home; refresh is
 * disabled and relabelled while isRefreshing, while the home button stays enabled throughout.
 */
@Composable
internal fun WaitingScreen(
    state: WaitingUiState,
    callbacks: StatusCallbacks,
    modifier: Modifier = Modifier,
) {
    PairScreenScaffold(title = "Pair", onBack = null, modifier = modifier) {
        PairScreenTitle(title = state.title, body = state.message)
        PairCard {
            Text("Код пары: ${state.pairCode}", style = MaterialTheme.typography.titleMedium)
            Text(
                when (state.partnerProgress) {
                    PartnerProgress.Invited -> "Партнёр ещё не подключился"
                    PartnerProgress.Answering -> "Партнёр отвечает"
                    PartnerProgress.Finished -> "Партнёр закончил"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        PairInlineError(state.errorMessage)
        PairPrimaryButton(
            text = if (state.isRefreshing) "Проверяем…" else "Проверить ещё раз",
            onClick = callbacks.onRefresh,
            enabled = !state.isRefreshing,
        )
        PairOutlinedButton("На главную", callbacks.onBackHome)
    }
}

/**
 * The retry button is always shown, with a label chosen by the state; the home button appears only
 * when state.canGoHome.
 */
@Composable
fun ErrorScreen(
    state: ErrorUiState,
    callbacks: ErrorCallbacks,
    modifier: Modifier = Modifier,
) {
    PairScreenScaffold(title = "Pair", onBack = null, modifier = modifier) {
        PairScreenTitle(title = state.title, body = state.message)
        PairPrimaryButton(state.retryLabel, callbacks.onRetry)
        if (state.canGoHome) PairOutlinedButton("На главную", callbacks.onGoHome)
    }
}
