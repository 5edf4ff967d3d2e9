/*
 * Draws the Durak card table: opponents, a status line, the deck with the trump card, the
 * battlefield, the local player's hand and one action row. Every state change goes through
 * DurakRules, which returns a new State, and that State is handed to onMove. This code never
 * changes state itself. Whose turn it is and what may be played come from comparing myIndex with
 * state.actor and state.defender, and the same checks decide which cards respond to taps and which
 * button shows.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.comparisons.minOf

/**
 * Lays out the whole board for the player at myIndex. The board is stacked in a column when the
 * outer width is below 760dp, and the deck sits beside the battlefield in a 1:3 row when it is
 * wider.
 */
@Composable
internal fun BoxWithConstraintsScope.DurakBoard(
    state: DurakRules.State,
    myIndex: Int,
    names: List<String>,
    onMove: (DurakRules.State) -> Unit,
    onClose: () -> Unit,
    onPlayAgain: () -> Unit,
) {
    val haptic = LocalHapticFeedback.current
    val isMyTurn = state.actor == myIndex
    // A myIndex with no matching hand produces an empty hand, so nothing is drawn in the hand area
    // and the step is 0dp.
    val myHand = state.hands.getOrElse(myIndex) { emptyList() }
    val counts = state.hands.map { it.size }
    val wide = maxWidth >= 760.dp
    val trumpSuit = state.trumpSuit

    FeltBoard(wide) {
        DurakOpponents(state, counts, names, myIndex)
        Spacer(Modifier.height(12.dp))
        DurakStatus(state, isMyTurn, names)
        Spacer(Modifier.height(14.dp))
        if (wide) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                DeckWithTrump(state, Modifier.weight(1f))
                Spacer(Modifier.width(14.dp))
                DurakBattlefield(state, isMyTurn, myIndex, onMove, Modifier.weight(3f))
            }
        } else {
            DeckWithTrump(state, Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
            DurakBattlefield(state, isMyTurn, myIndex, onMove, Modifier.fillMaxWidth())
        }
        Spacer(Modifier.height(14.dp))
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val cardWidth = 62.dp
            // Cards overlap so that the whole hand fits into the available width.
            val step = if (myHand.size <= 1) {
                0.dp
            } else {
                // The step is the left offset between neighbouring cards, capped at a 4dp gap.
                // Example with 300dp of width: 6 cards give (300-62)/5 = 47.6dp, so the cards
                // overlap. 3 cards give 238/2 = 119dp, which is capped to 66dp.
                minOf(cardWidth + 4.dp, (maxWidth - cardWidth) / (myHand.size - 1))
            }
            // The height leaves room for a card about 1.42 times as tall as it is wide (88dp) plus
            // 12dp, and the cards are anchored at the bottom left.
            Box(
                Modifier.fillMaxWidth().height(1.42f * cardWidth + 12.dp),
                contentAlignment = Alignment.BottomStart,
            ) {
                // A card counts as playable only on my turn. The defender checks it with canDefend
                // and any other player with canAttack. Playing it then calls defend or attack to
                // match, so the check and the move always use the same role.
                myHand.forEachIndexed { index, card ->
                    val playable = isMyTurn && (
                        if (myIndex == state.defender) DurakRules.canDefend(state, card)
                        else DurakRules.canAttack(state, card)
                        )
                    Box(Modifier.offset(x = step * index)) {
                        FeltCard(
                            card,
                            cardWidth,
                            trumpSuit,
                            playable,
                            !playable,
                            if (playable) {
                                {
                                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    onMove(
                                        if (myIndex == state.defender) DurakRules.defend(state, card)
                                        else DurakRules.attack(state, card)
                                    )
                                }
                            } else {
                                // A card that cannot be played gets no click handler, so tapping
                                // it never reaches onMove.
                                null
                            },
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The branch order matters. A finished game shows close and replay whatever the turn.
            // Otherwise, a player who is not acting only sees a disabled waiting label, and the
            // defender's take button comes before any attacker option.
            when {
                state.over -> {
                    OutlineButton("\u0417\u0430\u043a\u0440\u044b\u0442\u044c", onClose)
                    FilledButton("\u0415\u0449\u0451 \u043f\u0430\u0440\u0442\u0438\u044f", onPlayAgain, Modifier.weight(1f))
                }
                !isMyTurn -> OutlineButton(
                    "\u0416\u0434\u0451\u043c \u0445\u043e\u0434: " + names[state.actor],
                    {},
                    Modifier.weight(1f),
                    false,
                )
                myIndex == state.defender -> OutlineButton(
                    "\u0411\u0435\u0440\u0443",
                    {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onMove(DurakRules.take(state))
                    },
                    Modifier.weight(1f),
                )
                // The finish button appears only when the table has at least one attack and every
                // attack has been beaten. An empty table falls through to the disabled prompt.
                state.table.isNotEmpty() && state.table.all { it.defence != null } -> FilledButton(
                    "\u0411\u0438\u0442\u043e",
                    { onMove(DurakRules.finish(state)) },
                    Modifier.weight(1f),
                )
                else -> OutlineButton(
                    "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043a\u0430\u0440\u0442\u0443",
                    {},
                    Modifier.weight(1f),
                    false,
                )
            }
        }
    }
}

/**
 * Shows one centred line of hint text. It picks the game-over message, the acting player's message
 * for leading or defending, or a waiting message that names the defender, and it shows a dash when
 * the defender index has no name.
 */
@Composable
private fun DurakStatus(
    state: DurakRules.State,
    isMyTurn: Boolean,
    names: List<String>,
) {
    val text = when {
        state.over -> "Партия окончена"
        isMyTurn -> when {
            state.defender == -1 || state.defender == state.players -> "Вы ведёте - подкиньте карту того же ранга."
            else -> "Бейте выбранную карту, либо, чтобы взять, нажмите «Беру»."
        }
        else -> "Дурак - ${names.getOrElse(state.defender) { "—" }}. А вы - как он отобьётся."
    }
    Text(
        text,
        fontSize = 13.sp,
        color = FeltTokens.Ink,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Puts the trump indicator above the deck pile, both centred in the width they are given, with
 * 12dp of padding on each side.
 */
@Composable
private fun DeckWithTrump(state: DurakRules.State, modifier: Modifier) {
    Column(modifier.padding(horizontal = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        TrumpItem(state, Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        DeckPile(state, Modifier.fillMaxWidth())
    }
}
