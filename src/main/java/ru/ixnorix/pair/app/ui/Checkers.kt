/*
 * Draws and runs a two-player checkers game on one screen, plus a small static board picture.
 * CheckersScreen keeps the board, the side to move, the score and the capture-chain state in
 * saveable state. It asks CheckersRules for steps, captures, applied boards and the winner. Taps
 * on the board go through pointerInput into play, which either continues a capture chain or hands
 * over to endMove. The Canvas redraws everything from the same state. During a chain, captured
 * squares pile up in takenInChain and leave the board only when the chain ends, so they can be
 * drawn dimmed in the meantime.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairTokens

// «Шашки» — игра вдвоём на одном телефоне. Фишки, дамки и доска нарисованы
// на Canvas в виде фетра. Правила — в CheckersRules.

/** Цвета фетровой доски: светлая клетка, тёмная клетка и шов между клетками. */
private val SquareLight = Color(0xFFFBE7C6)
private val SquareDark = Color(0xFFB98A5E)
/**
 * The seam colour fills the whole board first; each cell is then drawn slightly inset, so the seam
 * shows only as thin lines between cells.
 */
private val Seam = Color(0xFF7A5230)

/**
 * Одна фетровая фишка: тень, тёмное основание, тело с градиентом и пунктирная
 * строчка. Поднятая (выбранная) смещена вверх, тень под ней больше. Дамка
 * получает корону с пунктирной обводкой.
 */
private fun DrawScope.feltPiece(
    c: Offset,
    r: Float,
    body: Color,
    king: Boolean,
    lifted: Float = 0f,
) {
    // lifted is expected in 0..1, and at 1 the piece rises by a quarter radius; for example, r =
    // 20 moves the center 5 px up.
    val center = c - Offset(0f, lifted * r * 0.25f)
    // The shade is built channel by channel from the body colour but with alpha fixed at 1, so the
    // base stays opaque even when a dimmed, translucent body is drawn over it.
    val shade = Color(body.red * 0.7f, body.green * 0.68f, body.blue * 0.78f, 1f)
    // Мягкая тень под фишкой.
    drawCircle(Color(0x44000000), r * (1f + lifted * 0.08f), c + Offset(r * 0.08f, r * 0.16f))
    // Ворс-основание: плотный круг тёмного оттенка под телом.
    drawCircle(shade, r, center + Offset(0f, r * 0.1f))
    // Тело — ворс с объёмом и бликом-рельефом.
    drawCircle(
        Brush.radialGradient(listOf(body, shade), center - Offset(r * 0.35f, r * 0.4f), r * 1.4f),
        r * 0.94f, center,
    )
    // Пунктирная строчка по кругу.
    drawCircle(
        Color.White.copy(alpha = 0.85f), r * 0.66f, center,
        style = Stroke(
            width = r * 0.07f,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(r * 0.2f, r * 0.14f)),
        ),
    )
    // The crown is a closed seven-point outline 1.24 r wide, from 0.6 h below the raised center to
    // 0.8 h above it.
    if (king) {
        val w = r * 0.62f
        val h = r * 0.42f
        val crown = Path().apply {
            moveTo(center.x - w, center.y + h * 0.6f)
            lineTo(center.x - w, center.y - h * 0.4f)
            lineTo(center.x - w * 0.5f, center.y + h * 0.1f)
            lineTo(center.x, center.y - h * 0.8f)
            lineTo(center.x + w * 0.5f, center.y + h * 0.1f)
            lineTo(center.x + w, center.y - h * 0.4f)
            lineTo(center.x + w, center.y + h * 0.6f)
            close()
        }
        drawPath(crown, Color(0xFFFFD66B))
        // Ворсинки короны — белая пунктирная обводка.
        drawPath(
            crown,
            Color.White.copy(alpha = 0.9f),
            style = Stroke(
                width = r * 0.05f,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(r * 0.12f, r * 0.08f)),
            ),
        )
    }
}

/** Фетровая доска 8×8: бархатные клетки, тонкий шов, пунктирная строчка в каждой клетке. */
private fun DrawScope.feltBoard8(pad: Float, cell: Float) {
    // The seam colour covers the whole canvas, including the pad margin; each cell is inset by 1
    // px on every side, leaving a 2 px seam between neighbours.
    drawRect(Seam)
    for (idx in 0 until 64) {
        // The flat index runs row by row, and a cell is dark when row + column is odd; for
        // example, idx 9 gives row 1, col 1, so the cell is light.
        val rr = idx / 8
        val cc = idx % 8
        val tl = Offset(pad + cc * cell, pad + rr * cell)
        val dark = (rr + cc) % 2 == 1
        drawRect(if (dark) SquareDark else SquareLight, tl + Offset(1f, 1f), Size(cell - 2f, cell - 2f))
        // Лёгкое затенение-бархат по диагонали.
        drawRect(
            Brush.linearGradient(
                listOf(Color.White.copy(alpha = if (dark) 0.08f else 0.25f), Color.Transparent),
                tl, tl + Offset(cell, cell),
            ),
            tl, Size(cell, cell),
        )
        // The stitch square sits 10% inside the cell, and its dashes scale with cell size so the
        // look stays the same on any board width.
        drawRect(
            Color.White.copy(alpha = if (dark) 0.28f else 0.55f),
            tl + Offset(cell * 0.1f, cell * 0.1f), Size(cell * 0.8f, cell * 0.8f),
            style = Stroke(
                width = 1.6f,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(cell * 0.08f, cell * 0.06f)),
            ),
        )
    }
}

/**
 * When preset is given, it seeds board, side to move, selection and chain. It also freezes the
 * selected piece fully lifted, skips the lift animation and stops wins from being counted.
 */
@Composable
fun CheckersScreen(
    pair: PairState,
    onClose: () -> Unit,
    onSafety: () -> Unit,
    preset: CheckersPreset? = null,
) {
    // Касание по доске обрабатывается внутри pointerInput.
    val haptic = LocalHapticFeedback.current
    // The board is a list of 64 ints indexed row * 8 + col, where 0 means an empty square; other
    // values are read only through CheckersRules.owner and isKing.
    var board by rememberSaveable { mutableStateOf(preset?.board ?: CheckersRules.start()) }
    // 1 = первый игрок, 2 = партнёр.
    var toMove by rememberSaveable { mutableIntStateOf(preset?.toMove ?: 1) }
    // wins[0] belongs to player 1 and wins[1] to player 2; a new list is assigned on each change
    // so the state notices it.
    var wins by rememberSaveable { mutableStateOf(listOf(0, 0)) }
    // Whether the current game's result has already been added to wins.
    var winCounted by rememberSaveable { mutableStateOf(false) }
    // Выбранная шашка, начало серии взятий и битые в серии шашки.
    var selected by rememberSaveable { mutableIntStateOf(preset?.selected ?: -1) }
    // -1 means no capture chain is in progress; otherwise it is the square the chaining piece now
    // stands on.
    var chainFrom by rememberSaveable { mutableIntStateOf(preset?.chain ?: -1) }
    // Holds the board indices of pieces captured so far in the current chain, in capture order.
    var takenInChain by rememberSaveable { mutableStateOf(preset?.taken?.toList() ?: emptyList<Int>()) }

    // names and colors are indexed by player − 1, and the own name falls back to a default word
    // when the display name is blank.
    val names = listOf(pair.displayName.ifBlank { "Вы" }, partnerName(pair))
    val colors = listOf(
        personColor(pair.gender, true),
        personColor(pair.partnerGender, false),
    )

    // The winner is evaluated only between moves, never mid-chain; 0 means the game goes on, and 1
    // or 2 names the winning player.
    val winner = if (chainFrom < 0) CheckersRules.winner(board, toMove) else 0
    // Inside a chain, only further captures by the chaining piece are offered, with the captured
    // set passed in; otherwise all legal steps for the side to move are offered.
    val moves = remember(board, toMove, chainFrom, takenInChain) {
        if (chainFrom >= 0) CheckersRules.captures(board, chainFrom, takenInChain.toSet())
        else CheckersRules.legal(board, toMove)
    }
    // A step with captured < 0 is a plain move, so any capturing step in the list means the status
    // line demands a capture.
    val captureForced = moves.any { it.captured >= 0 }
    // These are the steps of the currently selected piece; they drive both the tap targets and the
    // ring markers.
    val targets = moves.filter { it.from == selected }

    // Лёгкое всплытие выбранной фишки.
    val lift = remember { Animatable(0f) }
    // Restarts on every selection change: the lift snaps back to 0 and then rises to 1 over 180
    // ms.
    LaunchedEffect(selected) {
        if (selected < 0 || preset != null) return@LaunchedEffect
        lift.snapTo(0f); lift.animateTo(1f, tween(180))
    }

    // Победа засчитывается в счёт побед.
    LaunchedEffect(winner) {
        // Fires when winner changes to a nonzero value; for example, winner 2 increments wins[1].
        if (winner == 0) {
            winCounted = false
        } else if (preset == null && !winCounted) {
            wins = wins.toMutableList().also { it[winner - 1] = it[winner - 1] + 1 }
            winCounted = true
        }
    }

    fun resetMatch() {
        // The loser of the finished game moves first, because 3 − winner maps 1 to 2 and 2 to 1.
        board = CheckersRules.start(); toMove = 3 - winner; selected = -1; chainFrom = -1; takenInChain = emptyList()
    }

    // Ends a turn by clearing the pieces captured in the chain from the board, resetting the
    // selection and chain, and passing the move to the other player.
    fun endMove(newBoard: List<Int>) {
        // Битые шашки убираем лишь в конце удара (или серии) — над доской
        // они тускнеют, так что цепочка понятна.
        board = CheckersRules.removeTaken(newBoard, takenInChain.toSet())
        selected = -1; chainFrom = -1; takenInChain = emptyList()
        // 3 − toMove swaps 1 and 2.
        toMove = 3 - toMove
    }

    // Applies one step with a haptic cue. After a capture it checks whether the same piece, now on
    // mv.to, can capture again given the updated taken set. If so, it stays in the chain with that
    // piece selected and locked; otherwise the turn ends.
    fun play(mv: CheckersRules.Step) {
        val nb = CheckersRules.apply(board, mv)
        // осязание: обычный ход — тихий тик, взятие — выразительный
        haptic.performHapticFeedback(
            if (mv.captured >= 0) HapticFeedbackType.LongPress else HapticFeedbackType.TextHandleMove,
        )
        if (mv.captured >= 0) {
            val nowTaken = takenInChain + mv.captured
            // Если той же шашкой можно бить дальше — серия продолжается.
            if (CheckersRules.captures(nb, mv.to, nowTaken.toSet()).isNotEmpty()) {
                // The turn is not passed here, so toMove stays and the next moves computation
                // switches to chain captures from mv.to.
                board = nb; takenInChain = nowTaken
                selected = mv.to; chainFrom = mv.to
                return
            }
            // The last capture is recorded before endMove so that removeTaken clears it together
            // with the earlier ones.
            takenInChain = nowTaken
        }
        endMove(nb)
    }

    Column(Modifier.fillMaxSize()) {
        FlowBar("Шашки", "Игра вдвоём на одном телефоне", Lead.CLOSE, onClose, onSafety)

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (i in 1..2) {
                    val isTurn = winner == 0 && toMove == i
                    val isWinner = winner == i
                    // Счёт: шашки на доске минус уже битые в текущей серии.
                    val mine = board.count { CheckersRules.owner(it) == i }
                    // Pieces taken in the running chain still sit on the board, so they are
                    // subtracted here; for example, 12 on the board with 2 taken in the chain
                    // shows 10.
                    val lost = takenInChain.count { CheckersRules.owner(board[it]) == i }
                    val count = mine - lost
                    Row(
                        Modifier.weight(1f).clip(RoundedCornerShape(20.dp))
                            .background(
                                if (isTurn || isWinner) colors[i - 1].copy(alpha = 0.14f)
                                else MaterialTheme.colorScheme.surfaceContainerLowest,
                            )
                            .border(
                                if (isTurn || isWinner) 2.dp else 1.dp,
                                if (isTurn || isWinner) colors[i - 1] else MaterialTheme.colorScheme.outlineVariant,
                                RoundedCornerShape(20.dp),
                            )
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A small undimmed, unlifted piece in the player's colour serves as the
                        // card's marker.
                        Canvas(Modifier.size(26.dp)) {
                            feltPiece(center, size.minDimension * 0.42f, colors[i - 1], false)
                        }
                        Column(Modifier.weight(1f)) {
                            Text(names[i - 1], color = PairTokens.colors.brandNavy, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                            Text("шашек: $count", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 15.sp)
                            Text("побед: ${wins[i - 1]}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 15.sp)
                        }
                    }
                }
            }

            // Доска: бархатные клетки, фетровые фишки, дамки и кружки ходов.
            Box(
                Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(24.dp))
                    .semantics { contentDescription = "Доска шашек, ход: " + names[toMove - 1] }
                    .pointerInput(board, toMove, selected, chainFrom, winner) {
                        // The gesture block restarts whenever one of the pointerInput keys
                        // changes, so each tap reads the current board, selection and chain rather
                        // than stale values.
                        detectTapGestures { off ->
                            if (winner != 0) return@detectTapGestures
                            // The tap is mapped to a square of the board as it is drawn, inside a
                            // 3% margin, and clamped to 0..7; for example, width 800 gives pad 24
                            // and cell 94, so a tap at (250, 410) gives col 2, row 4, idx 34.
                            val pad = size.width * 0.03f
                            val cell = (size.width - pad * 2) / 8f
                            val col = ((off.x - pad) / cell).toInt().coerceIn(0, 7)
                            val row = ((off.y - pad) / cell).toInt().coerceIn(0, 7)
                            val idx = row * 8 + col
                            // Order matters here. Tapping a target plays the step first.
                            // Otherwise, outside a chain, tapping an own piece that has a step
                            // selects it, and any other tap clears the selection. Inside a chain,
                            // the selection cannot be changed.
                            when {
                                targets.any { it.to == idx } -> play(targets.first { it.to == idx })
                                chainFrom < 0 && board[idx] != CheckersRules.EMPTY &&
                                    CheckersRules.owner(board[idx]) == toMove &&
                                    moves.any { it.from == idx } -> selected = idx
                                else -> if (chainFrom < 0) selected = -1
                            }
                        }
                    },
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    // A 3% margin surrounds the grid; for example, a width of 800 gives pad 24 and
                    // cell 94.
                    val pad = size.width * 0.03f
                    val cell = (size.width - pad * 2) / 8f
                    feltBoard8(pad, cell)

                    // With nothing selected, every square that starts a step gets a soft halo, so
                    // under a forced capture only the capturing pieces are highlighted.
                    val movable = moves.map { it.from }.toSet()
                    if (selected < 0 && winner == 0) movable.forEach { idx ->
                        drawCircle(Color.White.copy(alpha = 0.32f), cell * 0.48f, cellCenter(pad, cell, idx))
                    }
                    board.forEachIndexed { idx, pc ->
                        if (pc == CheckersRules.EMPTY) return@forEachIndexed
                        // Битая в серии шашка тускнеет прямо на доске.
                        val slain = takenInChain.contains(idx)
                        // Colour follows the owner (1 or 2), and a piece captured in the running
                        // chain is drawn at 35% alpha until the chain ends.
                        val fill = colors[CheckersRules.owner(pc) - 1]
                            .copy(alpha = if (slain) 0.35f else 1f)
                        feltPiece(
                            cellCenter(pad, cell, idx), cell * 0.38f, fill, CheckersRules.isKing(pc),
                            if (idx == selected) (if (preset != null) 1f else lift.value) else 0f,
                        )
                    }
                    // Each target square gets a dashed ring, pink for a capture and white for a
                    // plain move, plus a faint filled dot in the middle.
                    targets.forEach { mv ->
                        // Кружок взятия розовый, обычного хода — белый.
                        val c = if (mv.captured >= 0) Color(0xFFFF5C9A) else Color.White
                        drawCircle(
                            c, cell * 0.2f, cellCenter(pad, cell, mv.to),
                            style = Stroke(
                                width = cell * 0.06f, cap = StrokeCap.Round,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(cell * 0.08f, cell * 0.06f)),
                            ),
                        )
                        drawCircle(Color.White.copy(alpha = 0.35f), cell * 0.12f, cellCenter(pad, cell, mv.to))
                    }
                }
            }

            Text(
                when {
                    // The verb is chosen by the winner's gender: the feminine form when it equals
                    // "female", and the masculine form otherwise.
                    winner != 0 -> "${names[winner - 1]} ${(if ((if (winner == 1) pair.gender else pair.partnerGender) == "female") "победила" else "победил")}!"
                    // The chain message takes priority over the forced-capture message, since a
                    // chain always consists of captures.
                    chainFrom >= 0 -> "${names[toMove - 1]}: бейте дальше"
                    captureForced -> "${names[toMove - 1]}: нужно бить"
                    else -> "Ходит ${names[toMove - 1]}"
                },
                modifier = Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                color = PairTokens.colors.brandNavy, fontSize = (if (winner != 0) 22 else 17).sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
            Text(
                "Шашки ходят вперёд по диагонали, бьют вперёд и назад. Бить обязательно. Дамка ходит на любое число клеток.",
                modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 16.sp,
            )
        }

        // After a win, the bar offers closing or a rematch with the loser starting; during play it
        // offers a restart.
        BottomActions {
            if (winner != 0) {
                OutlineButton("Закрыть", onClose)
                FilledButton("Ещё партия", { resetMatch() }, Modifier.weight(1f))
            } else {
                OutlineButton("Начать партию заново", {
                    // A mid-game restart always gives the first move to player 1, unlike
                    // resetMatch, and leaves the win counts untouched.
                    board = CheckersRules.start(); toMove = 1; selected = -1
                    chainFrom = -1; takenInChain = emptyList()
                }, Modifier.weight(1f))
            }
        }
    }
}

/**
 * Converts a board index into the pixel center of its square inside the padded grid; for example,
 * idx 34 with pad 24 and cell 94 gives (259, 447).
 */
private fun cellCenter(pad: Float, cell: Float, idx: Int): Offset =
    Offset(pad + (idx % 8 + 0.5f) * cell, pad + (idx / 8 + 0.5f) * cell)

/**
 * Маленькая фетровая доска 4×4 с пятью шашками.
 */
@Composable
fun CheckersArt(
    modifier: Modifier = Modifier,
    me: Color = Color(0xFFE84C8A),
    partner: Color = Color(0xFF4C6FE8),
) {
    // The 4×4 picture has no margin: the cell size is a quarter of the width, and each cell is
    // inset by 1.5 px so the seam shows between cells.
    Canvas(modifier) {
        val cell = size.width / 4f
        drawRect(Seam)
        for (idx in 0 until 16) {
            val rr = idx / 4
            val cc = idx % 4
            val tl = Offset(cc * cell, rr * cell)
            drawRect(if ((rr + cc) % 2 == 1) SquareDark else SquareLight, tl + Offset(1.5f, 1.5f), Size(cell - 3f, cell - 3f))
            drawRect(
                Color.White.copy(alpha = 0.4f), tl + Offset(cell * 0.1f, cell * 0.1f), Size(cell * 0.8f, cell * 0.8f),
                style = Stroke(
                    width = 2f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(cell * 0.08f, cell * 0.06f)),
                ),
            )
        }
        // Две фишки первого игрока и три — партнёра; одна из них приподнята.
        feltPiece(artCenter(cell, 0, 1), cell * 0.38f, me, false)
        feltPiece(artCenter(cell, 1, 2), cell * 0.38f, me, true)
        // Only this partner piece is drawn raised, with its shadow offset below it.
        feltPiece(artCenter(cell, 2, 1), cell * 0.38f, partner, false, lifted = 1f)
        feltPiece(artCenter(cell, 3, 0), cell * 0.38f, partner, true)
        feltPiece(artCenter(cell, 3, 2), cell * 0.38f, partner, false)
    }
}

/**
 * Works like cellCenter but takes a row and column directly and has no padding; for example, row
 * 3, col 2 with cell 50 gives (125, 175).
 */
private fun artCenter(cell: Float, row: Int, col: Int): Offset =
    Offset((col + 0.5f) * cell, (row + 0.5f) * cell)
