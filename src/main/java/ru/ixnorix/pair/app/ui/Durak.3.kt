/*
 * Draws one player's view of a two-player Durak game from an immutable DurakRules.State: the
 * opponent's hidden hand, the attack and defence pairs on the table, the deck with its trump, a
 * status line and the viewer's own hand. The board never changes state itself. The hand and action
 * composables get the same update callback and haptic feedback, and they report each move by
 * passing a new State to update. The caller then redraws the board with that State.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.ui.theme.app.PairTokens

/**
 * Meant to fill a Column, because the felt box takes the leftover height with weight(1f). names
 * and genders are indexed by player number, and viewer must be 0 or 1.
 */
@Composable
private fun ColumnScope.DurakBoard(
    state: DurakRules.State, viewer: Int, names: List<String>, genders: List<String>,
    onClose: () -> Unit, onNewGame: () -> Unit,
    update: (DurakRules.State) -> Unit
) {
    // Read once here and passed to both the hand and the actions, so both use the same haptic
    // source.
    val feedback = LocalHapticFeedback.current
    val suit = state.trump.suit
    // The viewer may act only when they are state.actor, whether attacking or defending. This flag
    // decides the status text and is passed down so the hand and buttons can respond to it.
    val myTurn = state.actor == viewer

    // Works only for exactly two players: viewer 0 gives 1 and viewer 1 gives 0.
    val oppIndex = 1 - viewer

    // Felt backdrop
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(28.dp))
            .background(
                Brush.radialGradient(
                    listOf(Color(0xFF5B3B8C), Color(0xFF2E1F57)),
                )
            )
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Opponent zone: face-down cards + hand count label
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The negative spacing overlaps the card backs into a fan.
                Row(horizontalArrangement = Arrangement.spacedBy((-30).dp)) {
                    // Draws at most 8 backs so a large hand does not overflow the row. A hand of
                    // 12 shows 8 backs, and the label beside it still says 12.
                    repeat(minOf(state.hands[oppIndex].size, 8)) {
                        FeltCard(null, 42.dp)
                    }
                }
                Text(
                    "${names[oppIndex]}: ${state.hands[oppIndex].size}",
                    color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp
                )
            }

            // Table
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each pair gets a fixed 98×166 box. A beaten card is drawn over its attack card,
                // shifted down and tilted, so both stay visible.
                state.table.forEach { pair ->
                    Box(modifier = Modifier.width(98.dp).height(166.dp)) {
                        FeltCard(pair.attack, 88.dp, suit)
                        pair.defence?.let {
                            Box(modifier = Modifier.offset(x = 10.dp, y = 38.dp).rotate(8f)) {
                                FeltCard(it, 88.dp, suit)
                            }
                        }
                    }
                }
                // The log message or the empty-table text fills the gap only while no cards are on
                // the table. After the game ends the text is blank, because the status line
                // reports the result.
                if (state.table.isEmpty()) {
                    Text(
                        if (state.over) "" else state.log.ifEmpty { "Стол пуст" },
                        color = Color.White.copy(alpha = 0.7f), fontSize = 15.sp,
                        modifier = Modifier.padding(vertical = 40.dp)
                    )
                }
            }

            // Deck + trump
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.width(80.dp).height(70.dp)) {
                    // Nothing is drawn once the deck is empty. With one card left only the
                    // sideways trump shows. With two or more, a card back is drawn over it as
                    // well.
                    if (state.deck.isNotEmpty()) {
                        Box(modifier = Modifier.offset(x = 22.dp, y = 6.dp).rotate(90f)) {
                            FeltCard(state.trump, 40.dp, suit)
                        }
                        if (state.deck.size > 1) FeltCard(null, 42.dp)
                    }
                }
                // Indexes a four-character string, so suit must be in 0..3 or this throws.
                val suitGlyph = "\u2660\u2665\u2666\u2663"[suit]
                Text(
                    "колода: ${state.deck.size} · козырь $suitGlyph",
                    color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp
                )
            }
        }
    }

    // Status line. liveRegion so TalkBack announces turn changes/end-of-round without the focus moving.
    val status = when {
        // A fool of -1 at game end means neither player lost.
        state.over && state.fool == -1 -> "Ничья: карты кончились у обоих"
        // The other player is the winner, and the winner's gender value picks the feminine or
        // masculine verb.
        state.over -> "${names[state.fool]} - дурак. ${names[1 - state.fool]} ${if (genders[1 - state.fool] == "female") "выиграла" else "выиграл"}!"
        // When waiting, the text says whether the opponent is defending or attacking.
        !myTurn -> if (state.actor == state.defender) "${names[state.actor]} отбивается…" else "Ходит ${names[state.actor]}…"
        // The defender's prompt is to beat the cards or take them. An attacker with an empty table
        // must lead, and otherwise may add cards or end the round.
        viewer == state.defender -> "${names[viewer]}: отбейтесь или возьмите"
        state.table.isEmpty() -> "${names[viewer]}: ваш ход"
        else -> "${names[viewer]}: подкиньте или «Бито»"
    }
    Text(
        status,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
        color = PairTokens.colors.brandNavy, fontSize = 16.sp, fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )

    // My hand
    if (!state.over) {
        // Sorted again on each redraw using the trump suit. The hand is hidden once the game is
        // over.
        val myHand = DurakRules.sorted(state.hands[viewer], suit)
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
            // Passes the constraints scope so the hand can size its cards to the width it has.
            DurakBoardHand(myHand, myTurn, viewer, state, suit, feedback, update, this@BoxWithConstraints)
        }
    }

    BottomActions {
        // Gets the board's ColumnScope so the action row can lay itself out inside the same parent
        // column.
        DurakBoardActions(state, onClose, onNewGame, this@DurakBoard, myTurn, names, viewer, feedback, update)
    }
}
