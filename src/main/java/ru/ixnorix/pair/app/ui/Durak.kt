/*
 * Draws one playing card as a felt-styled Compose element: face-up with rank, suit and an optional
 * trump dot, or face-down with a heart pattern. Every dimension derives from the given width:
 * height, corner radius, dash lengths, padding and font sizes. A Canvas draws the dashed inner
 * frame and back pattern first, Text layers draw the face over it, and an optional white veil
 * covers everything last. Click handling and the spoken description are attached through the
 * modifier chain.
 *
 * Draws one player's view of a two-player Durak game from an immutable DurakRules.State: the
 * opponent's hidden hand, the attack and defence pairs on the table, the deck with its trump, a
 * status line and the viewer's own hand. The board never changes state itself. The hand and action
 * composables get the same update callback and haptic feedback, and they report each move by
 * passing a new State to update. The caller then redraws the board with that State.
 *
 * The hand and the action row of that board: every state change goes through
 * DurakRules, which returns a new State, and that State is handed to onMove. This code never
 * changes state itself. Whose turn it is and what may be played come from comparing myIndex with
 * state.actor and state.defender, and the same checks decide which cards respond to taps and which
 * button shows.
 *
 * Fans three FeltCard faces, each drawn 70dp wide, around the centre of a gradient Box; each
 * card's position and tilt come only from its list index.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import kotlin.comparisons.minOf
import kotlin.math.abs
import ru.ixnorix.pair.ui.theme.app.PairTokens

/**
 * Red tints hearts and diamonds and Ink (Palette.kt) the other suits, while CardFelt and BackFelt start the
 * face and back gradients.
 */
private val Red = Color(0xFFE0457B)
private val CardFelt = Color(0xFFFFFBF4)
private val BackFelt = Color(0xFF7A55D6)

// ───────────────────────── Карта (фетр) ─────────────────────────

@Composable
internal fun FeltCard(
    card: DurakRules.Card?,
    width: Dp,
    trump: Int = -1,
    lifted: Boolean = false,
    dim: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // A fixed ratio, so a 60.dp card is 85.2.dp tall, and the corners round at 14% of the width.
    val height = width * 1.42f
    val shape = RoundedCornerShape(width * 0.14f)
    val faceBrush = if (card == null) {
        Brush.linearGradient(listOf(BackFelt, Color(0xFF5B3B8C)))
    } else {
        Brush.linearGradient(listOf(CardFelt, Color(0xFFF6EBDD)))
    }
    // Suit is an index 0..3 into the Russian suit names, and any other value throws here. The
    // default trump of -1 matches no suit, so no trump suffix is added.
    val a11y = if (card == null) "карта рубашкой" else {
        card.label + " " + listOf("пик", "червей", "бубен", "треф")[card.suit] + if (card.suit == trump) ", козырь" else ""
    }
    // Offset comes before clip, so a lifted card moves up 10.dp together with its rounded shape.
    // Clickable comes after clip, so the press indication stays inside the shape.
    val baseMod = Modifier
        .width(width).height(height)
        .offset(y = if (lifted) (-10).dp else 0.dp)
        .clip(shape)
        .background(faceBrush)
        .border(1.dp, Color(0x33000000), shape)
        .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
        .semantics { contentDescription = a11y }

    Box(modifier = baseMod) {
        Canvas(Modifier.fillMaxSize()) {
            // The frame is inset 8% of the width on each side. For example, at 100px wide it
            // starts at 8px and is 84px wide, with dashes of 6px and gaps of 4.5px.
            val pad = size.width * 0.08f
            val frame = if (card == null) Color.White.copy(alpha = 0.6f) else Color(0xFFE7D3B8)
            drawRoundRect(frame, topLeft = Offset(pad, pad),
                size = Size(size.width - pad * 2, size.height - pad * 2),
                cornerRadius = CornerRadius(pad, pad),
                style = Stroke(size.width * 0.025f, pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(size.width * 0.06f, size.width * 0.045f)
                )))
            if (card == null) {
                // Узор рубашки: сетка сердечек 3×4
                for (i in 0 until 4) for (j in 0 until 3) {
                    val cx = size.width * (0.27f + j * 0.23f)
                    val cy = size.height * (0.20f + i * 0.20f)
                    val s = size.width * 0.06f
                    // Each heart starts at its bottom tip and runs two mirrored cubic curves up to
                    // the lobes, meeting at the centre notch and closing back at the tip.
                    val p = Path().apply {
                        moveTo(cx, cy + s)
                        cubicTo(cx - s * 1.6f, cy, cx - s, cy - s * 1.1f, cx, cy - s * 0.3f)
                        cubicTo(cx + s, cy - s * 1.1f, cx + s * 1.6f, cy, cx, cy + s)
                        close()
                    }
                    drawPath(p, Color.White.copy(alpha = 0.35f))
                }
            }
        }
        if (card != null) {
            // Suit indices 1 and 2 match the ♥ and ♦ positions in the glyph string below.
            val red = card.suit == 1 || card.suit == 2
            val tint = if (red) Red else Ink
            val suitGlyph = DurakRules.SUITS[card.suit].toString()
            Column(Modifier.padding(start = width * 0.12f, top = width * 0.10f)) {
                // Sizes come from the numeric dp width turned into sp, so text grows with the card
                // and also with the user's font scale.
                Text(card.label, color = tint, fontSize = (width.value * 0.26f).sp,
                    fontWeight = FontWeight.Bold, lineHeight = (width.value * 0.28f).sp)
                Text(suitGlyph, color = tint, fontSize = (width.value * 0.22f).sp,
                    lineHeight = (width.value * 0.24f).sp)
            }
            // The large centre glyph sits 12% of the width below the middle and fades to 0.4 alpha
            // on a dimmed card.
            Text(suitGlyph, modifier = Modifier.align(Alignment.Center).offset(y = width * 0.12f),
                color = tint.copy(alpha = if (dim) 0.4f else 0.9f), fontSize = (width.value * 0.5f).sp)
            // RoundedCornerShape(50) uses a 50% radius, so the gold trump marker is a circle.
            if (card.suit == trump) {
                Box(Modifier.align(Alignment.TopEnd).padding(width * 0.10f)
                    .size(width * 0.14f).clip(RoundedCornerShape(50))
                    .background(Color(0xFFFFC94D)))
            }
        }
        // Drawn last, so the veil lies over the face text and the back pattern alike.
        if (dim) Box(Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.45f)))
    }
}

/**
 * Meant to fill a Column, because the felt box takes the leftover height with weight(1f). names
 * and genders are indexed by player number, and viewer must be 0 or 1.
 */
@Composable
internal fun ColumnScope.DurakBoard(
    state: DurakRules.State, viewer: Int, names: List<String>, genders: List<String?>,
    onClose: () -> Unit, onNewGame: () -> Unit,
    update: (DurakRules.State) -> Unit
) {
    // Read once here and passed to both the hand and the actions, so both use the same haptic
    // source.
    val feedback = LocalHapticFeedback.current
    val trumpSuit = state.trump.suit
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
                        FeltCard(pair.attack, 88.dp, trumpSuit)
                        pair.defence?.let {
                            Box(modifier = Modifier.offset(x = 10.dp, y = 38.dp).rotate(8f)) {
                                FeltCard(it, 88.dp, trumpSuit)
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
                            FeltCard(state.trump, 40.dp, trumpSuit)
                        }
                        if (state.deck.size > 1) FeltCard(null, 42.dp)
                    }
                }
                // Indexes a four-character string, so trumpSuit must be in 0..3 or this throws.
                val suitGlyph = DurakRules.SUITS[trumpSuit]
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
        val myHand = DurakRules.sorted(state.hands[viewer], trumpSuit)
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
            // Passes the constraints scope so the hand can size its cards to the width it has.
            DurakBoardHand(myHand, myTurn, viewer, state, trumpSuit, feedback, update, this@BoxWithConstraints)
        }
    }

    BottomActions {
        // Gets the board's ColumnScope so the action row can lay itself out inside the same parent
        // column.
        DurakBoardActions(state, onClose, onNewGame, this@DurakBoard, myTurn, names, viewer, feedback, update)
    }
}

/**
 * Lays out the viewer's hand inside the width the caller's BoxWithConstraints gives.
 */
@Composable
private fun DurakBoardHand(
    myHand: List<DurakRules.Card>,
    isMyTurn: Boolean,
    myIndex: Int,
    state: DurakRules.State,
    trumpSuit: Int,
    haptic: HapticFeedback,
    onMove: (DurakRules.State) -> Unit,
    scope: BoxWithConstraintsScope,
) {
    val cardWidth = 62.dp
    // Cards overlap so that the whole hand fits into the available width.
    val step = if (myHand.size <= 1) {
        0.dp
    } else {
        // The step is the left offset between neighbouring cards, capped at a 4dp gap.
        // Example with 300dp of width: 6 cards give (300-62)/5 = 47.6dp, so the cards
        // overlap. 3 cards give 238/2 = 119dp, which is capped to 66dp.
        minOf(cardWidth + 4.dp, (scope.maxWidth - cardWidth) / (myHand.size - 1))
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
                        // A card that cannot be played takes its own tap and does nothing, so
                        // the tap never reaches onMove nor the playable card under it.
                        {}
                    },
                )
            }
        }
    }
}

/** The action row under the hand; the weights are the board column's. */
@Composable
private fun DurakBoardActions(
    state: DurakRules.State,
    onClose: () -> Unit,
    onPlayAgain: () -> Unit,
    column: ColumnScope,
    isMyTurn: Boolean,
    names: List<String>,
    myIndex: Int,
    haptic: HapticFeedback,
    onMove: (DurakRules.State) -> Unit,
) = with(column) {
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
            { onMove(DurakRules.done(state)) },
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

// Decorative backdrop: a fan of three cards on a radial gradient.
@Composable
fun DurakArt(modifier: Modifier = Modifier) {
    // The caller's modifier decides the size, and contentAlignment centres every card before its
    // offset is applied.
    Box(modifier.background(Brush.radialGradient(listOf(Color(0xFF5B3B8C), Color(0xFF2E1F57)))), contentAlignment = Alignment.Center) {
        // Index i becomes x = -1, 0, 1. The left card moves 34dp left, drops 8dp and tilts -14
        // degrees. The middle card stays centred and upright, and the right card mirrors the left.
        listOf(DurakRules.Card(1,14), DurakRules.Card(0,13), DurakRules.Card(2,12)).forEachIndexed { i,c ->
            val x = i - 1; Box(Modifier.offset((x * 34).dp, (abs(x) * 8).dp).rotate(x * 14f)) { FeltCard(c, 70.dp, 1) }
        }
    }
}
