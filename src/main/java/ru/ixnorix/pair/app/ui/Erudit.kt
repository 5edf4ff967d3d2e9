/*
 * «Эрудит» for two on one phone. The whole game is one EruditRules.State kept encoded in a saveable
 * string; a pass-the-phone cover hides the racks between turns, like the offline Durak. The board
 * is an 11×11 Canvas whose taps go through eruditTapHandler: a chosen rack letter lands on an
 * empty cell, a letter placed this turn goes back. The pending move is checked live by
 * EruditRules.check, and «Походить» accepts it with the checked score.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.app.RuNames
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairTokens

/**
 * Tile colours committed letters and unchosen rack letters. TileNew marks letters placed this turn
 * and the chosen rack letter.
 */
private val Tile = Color(0xFFFFF4D6)
private val TileNew = Color(0xFFFFD98A)

/**
 * Only empty cells show their premium colour; a letter on the cell hides it.
 */
private fun premiumColor(p: EruditRules.Premium): Color = when (p) {
    EruditRules.Premium.NONE -> Color(0xFFF6EBDD)
    EruditRules.Premium.L2 -> Color(0xFFBFE3F2)
    EruditRules.Premium.L3 -> Color(0xFF6FB7E0)
    EruditRules.Premium.W2 -> Color(0xFFF7C3D6)
    EruditRules.Premium.W3 -> Color(0xFFE8668F)
}

/** «Эрудит» вдвоём на одном телефоне: составляйте слова на поле 11×11, очки с бонусами клеток. */
@Composable
fun EruditScreen(
    pair: PairState,
    onClose: () -> Unit,
    onSafety: () -> Unit,
    preset: EruditRules.State? = null,
) {
    val haptic = LocalHapticFeedback.current
    // Index 0 is this user and index 1 is the partner. turn, scores and racks are read with the
    // same indices.
    val names = listOf(pair.displayName.ifBlank { "Вы" }, partnerName(pair))
    val genders = listOf(pair.gender, pair.partnerGender)
    val colors = listOf(personColor(pair.gender, true), personColor(pair.partnerGender, false))
    // The game is kept as its encoded string so rememberSaveable can restore it. preset is read
    // only when nothing was saved yet.
    var saved by rememberSaveable { mutableStateOf(EruditRules.encode(preset ?: EruditRules.newGame())) }
    // The game is decoded again on every recomposition, so saved is the single source of truth.
    val game = EruditRules.decode(saved)
    // -1 shows the pass-the-phone cover; a preset opens straight on the rack of the player to move.
    var view by rememberSaveable { mutableIntStateOf(if (preset != null) game.turn else -1) }
    // The pending move and the chosen rack letter belong to one turn, so both reset with the game.
    var move by remember(saved) { mutableStateOf(mapOf<Int, Char>()) }
    // chosen is a position in the shortened rack, or -1 for none. It is a state holder rather than
    // a plain var, so eruditTapHandler receives the holder itself.
    val chosen = remember(saved) { mutableIntStateOf(-1) }
    val turn = game.turn
    // Letters placed this turn leave the rack.
    val rack = move.values.fold(game.racks[turn]) { r, c -> r.replaceFirst(c.toString(), "") }.toList()
    // With no pending letters nothing is checked: the status shows the hint, and the pass and swap
    // buttons replace the move buttons.
    val checked = if (move.isEmpty()) null else EruditRules.check(game, EruditRules.Move(move))
    val measurer = rememberTextMeasurer()
    val ink = PairTokens.colors.brandNavy

    // Writing saved also clears move and chosen, because both are remembered with saved as key.
    // The cover is skipped only when the new state is over, so the result shows at once.
    fun commit(next: EruditRules.State) {
        saved = EruditRules.encode(next)
        if (!next.over) view = -1
    }

    Column(Modifier.fillMaxSize()) {
        FlowBar("Эрудит", "Слова вдвоём на одном телефоне", Lead.CLOSE, onClose, onSafety)
        // A finished game never shows the cover, even while view is still -1.
        if (view == -1 && !game.over) {
            Column(
                Modifier.weight(1f).fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Передайте телефон: ${RuNames.dative(names[turn], genders[turn])}",
                    color = PairTokens.colors.brandNavy, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center, lineHeight = 28.sp,
                )
                if (game.last.isNotEmpty()) {
                    Text(game.last, Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
            }
            BottomActions {
                // Setting view to the turn index hides the cover and shows that player's rack.
                FilledButton("Я ${names[turn]}, показать буквы", { view = turn }, Modifier.weight(1f))
            }
        } else {
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Счёт: выделен тот, чей ход.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Only the player to move is highlighted, and nobody is once the game is over.
                    names.forEachIndexed { i, name ->
                        val active = !game.over && turn == i
                        Column(
                            Modifier.weight(1f).clip(RoundedCornerShape(20.dp))
                                .background(if (active) colors[i].copy(alpha = 0.14f) else MaterialTheme.colorScheme.surfaceContainerLowest)
                                .border(if (active) 2.dp else 1.dp, if (active) colors[i] else MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(20.dp))
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                        ) {
                            Text(name, color = PairTokens.colors.brandNavy, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                            Text("очков: ${game.scores[i]}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                    }
                }
                // pointerInput restarts its handler whenever saved or move changes, so each tap
                // sees the current game, pending move and rack. chosen is not a key because the
                // handler is given its state holder.
                Box(
                    Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFFE7D3B8))
                        .semantics { contentDescription = "Поле 11 на 11" }
                        .pointerInput(saved, move, block = eruditTapHandler(game, move, rack, haptic, { move = it }, chosen)),
                ) {
                    Canvas(Modifier.fillMaxSize()) {
                        // The same pad and cell as eruditTapHandler.
                        val pad = size.width * 0.020f
                        // The board keeps a 2% margin on each side and splits the rest into N
                        // equal cells. A 1100 px board with N = 11 gives pad 22 and cell (1100 -
                        // 44) / 11 = 96.
                        val cell = (size.width - pad * 2) / EruditRules.N
                        for (idx in 0 until EruditRules.N * EruditRules.N) {
                            // Cells are row-major: with N = 11, index 25 is column 3, row 2.
                            val at = Offset(pad + (idx % EruditRules.N) * cell, pad + (idx / EruditRules.N) * cell)
                            // A pending letter overrides the board cell, and a space means the
                            // cell is empty.
                            val letter = move[idx] ?: game.board[idx]
                            // Pending letters take precedence over placed ones, which take
                            // precedence over the premium colour.
                            val fill = when {
                                idx in move -> TileNew
                                letter != ' ' -> Tile
                                else -> premiumColor(EruditRules.PREMIUM[idx])
                            }
                            // Each tile is inset 1 px on every side, which leaves a 2 px gap
                            // between neighbours, with corner radius at 15% of the cell.
                            drawRoundRect(fill, at + Offset(1f, 1f), Size(cell - 2f, cell - 2f), CornerRadius(cell * 0.15f))
                            // The star marks the centre cell only while it is empty.
                            val text = if (letter != ' ') letter.toString() else if (idx == EruditRules.CENTER) "★" else ""
                            if (text.isNotEmpty()) {
                                // The letter is measured on every draw at half the cell size,
                                // converted from pixels to sp by the draw scope's density. It is
                                // then centred using the measured size.
                                val layout = measurer.measure(text, TextStyle(color = ink, fontSize = (cell * 0.5f).toSp(), fontWeight = FontWeight.Bold))
                                drawText(layout, topLeft = at + Offset((cell - layout.size.width) / 2f, (cell - layout.size.height) / 2f))
                            }
                        }
                    }
                }
                Text(
                    when {
                        game.over -> {
                            // This falls back to 0 only for an empty score list.
                            val best = game.scores.maxOrNull() ?: 0
                            // Every player at the best score counts as a leader, so equal scores
                            // produce the draw message.
                            val leaders = names.filterIndexed { i, _ -> game.scores[i] == best }
                            if (leaders.size > 1) "Ничья: по $best очков" else "${leaders[0]} побеждает: $best очков"
                        }
                        // An error from check takes priority over the word list and also disables
                        // «Походить».
                        checked?.error != null -> checked.error
                        // The words are joined with the default comma-and-space separator of
                        // joinToString.
                        checked != null -> "${checked.words.joinToString()} - ${checked.score} очк."
                        else -> "Выберите букву и нажмите на клетку"
                    },
                    Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                    color = PairTokens.colors.brandNavy, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                if (!game.over) {
                    // Полка: выбранная буква подсвечена.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally)) {
                        // A tap stores the tile's position, not its letter, so with duplicate
                        // letters the highlight stays on the exact tile tapped.
                        rack.forEachIndexed { i, c ->
                            Box(
                                Modifier.size(40.dp).clip(RoundedCornerShape(8.dp))
                                    .background(if (chosen.intValue == i) TileNew else Tile)
                                    .border(if (chosen.intValue == i) 2.dp else 1.dp, colors[turn], RoundedCornerShape(8.dp))
                                    .clickable(role = Role.RadioButton) { chosen.intValue = i },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("$c", color = PairTokens.colors.brandNavy, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                // Each tile's value comes from EruditRules.points and sits in its
                                // bottom-right corner.
                                Text(
                                    "${EruditRules.points(c)}", Modifier.align(Alignment.BottomEnd).padding(end = 3.dp),
                                    color = PairTokens.colors.brandNavy, fontSize = 9.sp,
                                )
                            }
                        }
                    }
                    Text(
                        "В мешке: ${game.bag.length}", Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, textAlign = TextAlign.Center,
                    )
                }
            }
            BottomActions {
                when {
                    game.over -> {
                        OutlineButton("Закрыть", onClose)
                        FilledButton("Ещё партия", { commit(EruditRules.newGame()) }, Modifier.weight(1f))
                    }
                    // «Вернуть» clears the pending letters but leaves saved untouched, so chosen
                    // keeps its value.
                    move.isNotEmpty() -> {
                        OutlineButton("Вернуть", { move = emptyMap() })
                        FilledButton("Походить", {
                            // checked is non-null whenever a move is pending, because it is null
                            // only for an empty move. accept receives the score that check already
                            // computed, and the word summary goes into last.
                            val ok = checked ?: return@FilledButton
                            commit(
                                EruditRules.accept(game, EruditRules.Move(move), ok.score)
                                    .copy(last = "${names[turn]}: ${ok.words.joinToString()} +${ok.score}"),
                            )
                        }, Modifier.weight(1f), enabled = checked?.error == null)
                    }
                    else -> {
                        // Pass and swap commit at once, with no confirmation, and then the cover
                        // hands the phone on.
                        OutlineButton("Пас", { commit(EruditRules.pass(game).copy(last = "${names[turn]}: пас")) })
                        OutlineButton("Обменять буквы", {
                            // The whole stored rack of the player to move is offered for exchange.
                            // It equals the shown rack here because no letters are pending.
                            commit(EruditRules.swap(game, game.racks[turn]).copy(last = "${names[turn]} меняет буквы"))
                        }, Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
