/*
 * Maps the current screen state to its composable and hands each screen only its own callback
 * group plus the shared modifier. The composable holds no state of its own. Every redraw follows
 * from the state passed in, and user actions leave only through the callbacks. The loading and
 * waiting screens both receive the status callbacks.
 */
@file:JvmName("PairAppKt")

package ru.ixnorix.pair.ui.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.ixnorix.pair.ui.model.AuthUiState
import ru.ixnorix.pair.ui.model.DomainMapUiState
import ru.ixnorix.pair.ui.model.ErrorUiState
import ru.ixnorix.pair.ui.model.HomeUiState
import ru.ixnorix.pair.ui.model.IndividualReportUiState
import ru.ixnorix.pair.ui.model.InviteUiState
import ru.ixnorix.pair.ui.model.LoadingUiState
import ru.ixnorix.pair.ui.model.PairAppCallbacks
import ru.ixnorix.pair.ui.model.PairAppUiState
import ru.ixnorix.pair.ui.model.QuizUiState
import ru.ixnorix.pair.ui.model.SetupUiState
import ru.ixnorix.pair.ui.model.WaitingUiState

/** Stateless application dispatcher. */
@Composable
fun PairApp(
    state: PairAppUiState,
    callbacks: PairAppCallbacks,
    modifier: Modifier = Modifier,
) {
    // Each branch passes the smart-cast screen, so every screen gets its concrete state type, and
    // a state type not matched here renders nothing.
    when (val screen = state.screen) {
        is HomeUiState -> HomeScreen(screen, callbacks.home, modifier)
        is AuthUiState -> AuthScreen(screen, callbacks.auth, modifier)
        is SetupUiState -> SetupScreen(screen, callbacks.setup, modifier)
        is InviteUiState -> InviteScreen(screen, callbacks.invite, modifier)
        is QuizUiState -> QuizScreen(screen, callbacks.quiz, modifier)
        is DomainMapUiState -> DomainMapScreen(screen, callbacks.domainMap, modifier)
        is LoadingUiState -> LoadingScreen(screen, callbacks.status, modifier)
        is WaitingUiState -> WaitingScreen(screen, callbacks.status, modifier)
        is IndividualReportUiState -> IndividualReportScreen(screen, callbacks.report, modifier)
        is ErrorUiState -> ErrorScreen(screen, callbacks.error, modifier)
    }
}
