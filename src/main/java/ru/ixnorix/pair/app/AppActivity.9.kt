/*
 * Routes an Overlay value to one game screen and passes each screen the shared PairState plus the
 * close and safety callbacks. Detective, mines, battleship and durak each ask the view model for a
 * sync object under their own string key, so each game's sync stays separate.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.app.ui.BattleshipScreen
import ru.ixnorix.pair.app.ui.BottleLook
import ru.ixnorix.pair.app.ui.CheckersScreen
import ru.ixnorix.pair.app.ui.DetectiveScreen
import ru.ixnorix.pair.app.ui.DurakOnlineScreen
import ru.ixnorix.pair.app.ui.DurakScreen
import ru.ixnorix.pair.app.ui.EruditScreen
import ru.ixnorix.pair.app.ui.HangmanScreen
import ru.ixnorix.pair.app.ui.MinesweeperScreen
import ru.ixnorix.pair.app.ui.TenderDiceScreen
import ru.ixnorix.pair.app.ui.TicTacToeScreen
import ru.ixnorix.pair.app.ui.TruthOrDareBottle

// Shows the chosen game full screen; networked games get a sync channel that is rebuilt when the pair changes.
@Composable
private fun GameOverlay(
    model: AppViewModel,
    state: PairState,
    overlay: Overlay,
    onClose: () -> Unit,
    onSafety: () -> Unit,
) {
    // Runs before the branch, so it applies to whichever game is shown.
    KeepScreenOnAndLocked()
    // An Overlay with no case below falls to the empty else branch and draws nothing.
    when (overlay) {
        Overlay.TRUTH -> TruthOrDareBottle(BottleLook.CANDLES, state, onClose, onSafety)
        Overlay.DETECTIVE -> {
            // Keying remember on pairId keeps one sync across recompositions and calls gameSync
            // again only when pairId differs.
            val sync = remember(state.pairId) { model.gameSync("detective") }
            DetectiveScreen(state, sync, onClose, onSafety)
        }
        Overlay.MINES -> {
            val sync = remember(state.pairId) { model.gameSync("mines") }
            MinesweeperScreen(state, sync, onClose, onSafety)
        }
        Overlay.BATTLESHIP -> {
            val sync = remember(state.pairId) { model.gameSync("battleship") }
            BattleshipScreen(state, sync, onClose, onSafety)
        }
        // Erudit, checkers, hangman, tic-tac-toe and dice get no sync object from the model.
        Overlay.ERUDIT -> EruditScreen(state, onClose, onSafety)
        Overlay.DURAK -> {
            val sync = remember(state.pairId) { model.gameSync("durak") }
            // gameSync can return null, and durak then falls back to the screen that takes no
            // sync.
            if (sync != null) DurakOnlineScreen(state, sync, onClose, onSafety) else DurakScreen(state, onClose, onSafety)
        }
        Overlay.CHECKERS -> CheckersScreen(state, onClose, onSafety)
        Overlay.HANGMAN -> HangmanScreen(state, onClose, onSafety)
        Overlay.TIC_TAC_TOE -> TicTacToeScreen(state, onClose, onSafety)
        Overlay.TENDER_DICE -> TenderDiceScreen(state, onClose, onSafety)
        else -> {}
    }
}
