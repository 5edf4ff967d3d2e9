/*
 * Shared minesweeper on two phones: one 9×12 field, the pair opens cells in turn, a mine ends the
 * game for both and a clean field is a win for both. The shared state lives in GameSync as
 * MinesRules JSON; every tap goes through change, which applies open or flag for this seat to the
 * freshly read state. The look (MinesSkin) is this phone's own choice, kept by MinesLook.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.GameSync
import ru.ixnorix.pair.app.PollGame
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairTokens

/** Colours of one skin: field, closed cell, open cell, digits. */
private class MinesPalette(val field: Color, val closed: Color, val open: Color, val text: Color)

/**
 * The `when` is exhaustive, so a new `MinesSkin` entry will not compile until it has a palette
 * here.
 */
private fun MinesSkin.palette(): MinesPalette = when (this) {
    MinesSkin.PEBBLE -> MinesPalette(Color(0xFF1B2A4A), Color(0xFF3B4F7A), Color(0xFF24365C), Color.White)
    MinesSkin.MEADOW -> MinesPalette(Color(0xFF5E9444), Color(0xFF8CC66A), Color(0xFFE9F2D8), Color(0xFF2E4A1E))
    MinesSkin.KEYCAP -> MinesPalette(Color(0xFFC5C9D2), Color(0xFFF7F8FA), Color(0xFFDDE0E6), Color(0xFF1E2330))
    MinesSkin.JELLY -> MinesPalette(Color(0xFFFFD6E5), Color(0xFFFF8FB8), Color(0xFFFFF0F5), Color(0xFF7A1F45))
}

/** «Сапёр» вдвоём: одно поле, ходы по очереди; мина - проиграли оба, чистое поле - победа обоих. */
@Composable
fun MinesweeperScreen(pair: PairState, sync: GameSync?, onClose: () -> Unit, onSafety: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    // Without `sync`, `gameState` is null. The board then comes from an empty `State`, the seat is
    // 0 and `offline` is false, while `change` does nothing.
    val gameState = sync?.game?.collectAsState()?.value
    val offline = sync?.offline?.collectAsState()?.value == true
    // Polling runs only while there is a sync to poll.
    if (sync != null) PollGame(sync)
    // The seat is used as an index into `opened`, and `1 - me` picks the partner's list, so it is
    // expected to be 0 or 1.
    val me = gameState?.me ?: 0
    // A missing or unparseable state falls back to an empty `State`, so the board always draws.
    val game = MinesRules.fromJson(gameState?.state) ?: MinesRules.State()
    // The skin is read from storage once per composition lifetime. After that, the local variable
    // drives the colours.
    var skin by remember { mutableStateOf(MinesLook.read(context)) }
    // Off: a tap opens and a long press flags; on: the other way round.
    var flagMode by rememberSaveable { mutableStateOf(false) }
    val look = skin.palette()
    val partner = partnerName(pair)
    // This flag gates every cell tap. No cell can be tapped once the game is over or while the
    // partner holds the turn.
    val myTurn = game.turn == me && !game.over

    // Flagging and opening give different haptics. The move is handed to `change`, which applies
    // it for this seat.
    fun act(cell: Int, flag: Boolean) {
        haptic.performHapticFeedback(if (flag) HapticFeedbackType.TextHandleMove else HapticFeedbackType.LongPress)
        change(sync, scope) { if (flag) MinesRules.flag(it, me, cell) else MinesRules.open(it, me, cell) }
    }

    Column(Modifier.fillMaxSize()) {
        FlowBar("Сапёр", "Одно поле на двоих, ходы по очереди", Lead.CLOSE, onClose, onSafety)
        if (offline) {
            Text(
                "Нет связи - ход партнёра появится, когда сеть вернётся",
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = Color(0xFFE84C8A), fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Оформление поля - у каждого своё.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Choosing a skin updates the screen and writes it through `MinesLook`. It never
                // touches the shared state, so the partner's look is unaffected.
                MinesSkin.entries.forEach { s ->
                    Text(
                        s.label,
                        Modifier.clip(RoundedCornerShape(14.dp))
                            .background(if (s == skin) PairTokens.colors.brandNavy else MaterialTheme.colorScheme.surfaceContainerLowest)
                            .clickable(role = Role.RadioButton) { skin = s; MinesLook.write(context, s) }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = if (s == skin) Color.White else PairTokens.colors.brandNavy, fontSize = 12.sp,
                    )
                }
            }
            // The loss check comes first, then the win, then whose turn it is.
            Text(
                when {
                    game.lost -> "Мина! Проиграли оба"
                    game.won -> "Поле чистое - победа обоих!"
                    myTurn -> "Ваш ход"
                    else -> "Ходит $partner…"
                },
                Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                color = PairTokens.colors.brandNavy, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // The mines counter is `MINES` minus the number of flags, for example two flags leave
            // MINES − 2. The opened count adds up both seats' lists and is compared against all
            // cells that are not mines.
            Text(
                "Мин: ${MinesRules.MINES - game.flags.size} · открыто ${game.opened.sumOf { it.size }} из ${MinesRules.W * MinesRules.H - MinesRules.MINES}",
                Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(look.field).padding(6.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                // Cells are numbered row by row, so row 2, column 5 has the index 2·W + 5.
                for (row in 0 until MinesRules.H) Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    for (col in 0 until MinesRules.W) {
                        val c = row * MinesRules.W + col
                        val open = game.isOpen(c)
                        // A lost game shows every mine; the one that went off is red.
                        val mine = game.lost && c in game.mines
                        // Neighbour counts are computed only for open cells. A closed cell never
                        // shows a number.
                        val count = if (open) MinesRules.count(game, c) else 0
                        // The first match wins: a revealed mine, then a flag, then a non-zero
                        // count. An open cell with count 0 stays blank.
                        val mark = when {
                            mine -> "✹"
                            c in game.flags -> "⚑"
                            open && count > 0 -> count.toString()
                            else -> ""
                        }
                        // Cells the partner opened carry a light tint of the partner's colour.
                        val tint = if (c in game.opened[1 - me]) personColor(pair.partnerGender, false).copy(alpha = 0.18f) else Color.Transparent
                        // The cell that went off overrides the open and closed colours. The
                        // partner tint is drawn over it. Clicks work only on this seat's turn and
                        // only on closed cells, and flagged cells are closed. The description
                        // numbers rows and columns from 1 and adds the mark when there is one.
                        Box(
                            Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(6.dp))
                                .background(if (c == game.boom) Color(0xFFE84C8A) else if (open) look.open else look.closed)
                                .background(tint)
                                .combinedClickable(
                                    enabled = myTurn && !open,
                                    onLongClick = { act(c, !flagMode) },
                                    onClick = { act(c, flagMode) },
                                )
                                .semantics { contentDescription = "Клетка ${row + 1}-${col + 1}" + if (mark.isEmpty()) "" else ": $mark" },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The mark uses the skin's text colour, so it must contrast with both
                            // the open and the closed colour.
                            Text(mark, color = look.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
        // A finished game offers close and a new field. A game in progress offers only the
        // tap-mode toggle.
        BottomActions {
            if (game.over) {
                OutlineButton("Закрыть", onClose)
                // The new field sets `turn = me`, so whoever starts the new field moves first.
                FilledButton("Новое поле", { change(sync, scope) { MinesRules.State(turn = me) } }, Modifier.weight(1f))
            } else {
                OutlineButton(
                    if (flagMode) "Нажатие ставит флажок" else "Нажатие открывает",
                    { flagMode = !flagMode }, Modifier.weight(1f),
                )
            }
        }
    }
}

/** Applies a move to the shared state; a refused move (null) writes nothing, and without [sync] nothing happens. */
private fun change(sync: GameSync?, scope: CoroutineScope, f: (MinesRules.State) -> MinesRules.State?) {
    // The update lambda parses, applies `f` and encodes again. A null from `f` is passed straight
    // back to `update`. A state that cannot be parsed becomes a new empty `State` before the move
    // is applied.
    sync?.let {
        scope.launch { it.update { s -> f(MinesRules.fromJson(s) ?: MinesRules.State())?.let(MinesRules::toJson) } }
    }
}
