/*
 * Runs a two-player tic-tac-toe game on one phone, on a felt-textured board drawn in code.
 * TicTacToeScreen keeps the board as a flat list of cell values: 0 for empty, and 1 or 2 for a
 * player. It works out the turn, the winning line and a draw from that list, and turns taps into
 * new cell values. feltBoard, feltCross and feltRing paint the background bitmap and the two piece
 * shapes, and both the live screen and the static TicTacToeArt reuse them. Modes and win detection
 * come from TicTacToeRules, and the score persists across new games on the same screen.
 */
package ru.ixnorix.pair.app.ui

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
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
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairTokens

// Цвета фетрового поля и нити разметки.
private val BoardFelt = Color(0xFFFBE7C6)
/**
 * The radial gradient runs from BoardFelt at its focus to this deeper tone at the outer radius,
 * and it is clamped to this tone beyond that radius.
 */
private val BoardFeltDeep = Color(0xFFF2CD95)
/**
 * Drawn at 75% alpha for the grid stitches on both the live board and the static picture.
 */
private val StitchThread = Color(0xFF9B6B3A)

/**
 * Фон «фетр»: радиальный градиент и случайные короткие ворсинки,
 * одинаковые для одного и того же seed.
 */
private fun feltBoard(w: Int, h: Int, seed: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // The gradient centre sits at 45% of the width and 35% of the height, and its radius is 80% of
    // the longer side. On a 1000×1000 board the radius is 800, so the bottom-right corner, about
    // 851 px from the centre, takes the clamped deep tone.
    paint.shader = RadialGradient(
        w * 0.45f,
        h * 0.35f,
        maxOf(w, h) * 0.8f,
        BoardFelt.toArgb(),
        BoardFeltDeep.toArgb(),
        Shader.TileMode.CLAMP,
    )
    canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), paint)
    // The shader must be cleared before the fibres are drawn. While a shader is set, Android
    // paints with it and ignores paint.color, so every fibre would show the gradient instead of
    // its own tint.
    paint.shader = null
    // A fixed seed makes the Random sequence, and so the fibre pattern, repeat exactly: the same
    // size and seed always give the same bitmap.
    val rnd = Random(seed)
    paint.strokeWidth = 1.5f
    // One fibre per 120 pixels, capped at 12000. A 600×600 board gets 3000 fibres, while 1200×1200
    // (1,440,000 pixels) or larger hits the cap.
    for (i in 0 until minOf(w * h / 120, 12000)) {
        val cx = rnd.nextFloat() * w
        val cy = rnd.nextFloat() * h
        // An angle in [0, π) already covers every segment orientation, because a segment at θ+π
        // would lie along the same line.
        val angle = rnd.nextFloat() * Math.PI.toFloat()
        val len = 3f + rnd.nextFloat() * 6f
        // A coin flip picks one of two translucent tints for each fibre, so the two kinds are
        // mixed roughly evenly.
        paint.color =
            if (rnd.nextBoolean()) android.graphics.Color.argb(46, 255, 255, 255)
            else android.graphics.Color.argb(22, 120, 70, 20)
        canvas.drawLine(
            cx,
            cy,
            cx + cos(angle) * len,
            cy + sin(angle) * len,
            paint,
        )
    }
    return bitmap
}

/**
 * Draws an X of two diagonal bars centred on center. r is the half-size of the box and scale
 * shrinks or grows it, which is how the pop animation and the smaller score icon reuse it. For
 * example, with r=20 and scale=1: s=20, bar thickness is 8.4, the bars end at ±14.4 on each axis,
 * the shadow shifts by (1.4, 2), and stitch dashes are 2.8 on and 2 off.
 */
private fun DrawScope.feltCross(center: Offset, r: Float, color: Color, scale: Float) {
    val s = r * scale
    val t = s * 0.42f
    val thread = s * 0.1f
    val drop = Offset(s * 0.07f, thread)
    // The shadow scales red and green by 0.72 but blue by 0.80, so the far end of each bar's
    // gradient is darker than the base colour. Its alpha is the Color default.
    val shadow = Color(color.red * 0.72f, color.green * 0.72f, color.blue * 0.80f)
    for ((a, b) in listOf(
        Offset(-s, -s) to Offset(s, s),
        Offset(s, -s) to Offset(-s, s),
    )) {
        // For each bar, the offset shadow is drawn first and the gradient bar on top, so the
        // shadow shows only on the drop side. The gradient spans the full ±s diagonal while the
        // bar stops at 0.72, so the bar shows only the middle of the colour ramp.
        drawLine(Color(0x33000000), center + a * 0.72f + drop, center + b * 0.72f + drop, t, StrokeCap.Round)
        drawLine(
            brush = Brush.linearGradient(listOf(color, shadow), start = center + a, end = center + b),
            start = center + a * 0.72f,
            end = center + b * 0.72f,
            strokeWidth = t,
            cap = StrokeCap.Round,
        )
    }
    // Stitches are drawn in a second loop after both bars, so the second bar cannot cover the
    // first bar's stitches where the bars cross. The stitches stop at 0.62 of the diagonal, inside
    // the bar ends at 0.72.
    for ((a, b) in listOf(
        Offset(-s, -s) to Offset(s, s),
        Offset(s, -s) to Offset(-s, s),
    )) {
        // Dashed white stitches along each bar.
        drawLine(
            Color(0xCCFFFFFF),
            center + a * 0.62f,
            center + b * 0.62f,
            s * 0.05f,
            StrokeCap.Round,
            PathEffect.dashPathEffect(floatArrayOf(s * 0.14f, thread)),
        )
    }
}

/**
 * Draws the ring piece with proportions matching feltCross: radius 0.68·s, stroke 0.40·s, the same
 * shadow offset and tone, and a dash of 0.14·s on and 0.1·s off. With r=20 and scale=1, the ring
 * has radius 13.6 and stroke 8, and its shadow shifts by (1.4, 2).
 */
private fun DrawScope.feltRing(center: Offset, r: Float, color: Color, scale: Float) {
    val s = r * scale
    val t = s * 0.40f
    val radius = s * 0.68f
    val thread = s * 0.1f
    val shadow = Color(color.red * 0.72f, color.green * 0.72f, color.blue * 0.80f)
    drawCircle(
        color = Color(0x33000000),
        radius = radius,
        center = center + Offset(s * 0.07f, thread),
        style = Stroke(width = t),
    )
    // The gradient runs across the ring's bounding square from top-left to bottom-right, so the
    // lower-right part of the ring takes the shadow tone.
    drawCircle(
        brush = Brush.linearGradient(listOf(color, shadow), center - Offset(radius, radius), center + Offset(radius, radius)),
        radius = radius,
        center = center,
        style = Stroke(width = t),
    )
    // Dashed white stitch around the ring.
    drawCircle(
        color = Color(0xCCFFFFFF),
        radius = radius,
        center = center,
        style = Stroke(
            width = s * 0.05f,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(s * 0.14f, thread)),
        ),
    )
}

/**
 * All game state lives in this composable. A cell value v indexes players and wins as v-1: player
 * 1 is the local user with the cross, player 2 the partner with the ring. Turn, winner, draw, the
 * highlighted card and the status text are recomputed from cells, last, first and mode on every
 * recomposition, so writing cells is the only way a move happens. A non-null preset seeds the
 * state and skips the pop animation, win counting and haptics.
 */
@Composable
fun TicTacToeScreen(
    pair: PairState,
    onClose: () -> Unit,
    onSafety: () -> Unit,
    preset: TicTacToePreset? = null,
) {
    // Used both for the win feedback and for a tap on an occupied cell.
    val haptic = LocalHapticFeedback.current
    // The game state is kept with rememberSaveable, so rotating the device
    // doesn't drop the current game.
    var modeIdx by rememberSaveable { mutableIntStateOf(preset?.mode ?: 0) }
    val mode = TicTacToeRules.MODES[modeIdx]
    // Keyed by modeIdx, so a mode switch creates fresh state; a new board holds mode.size² empty
    // cells, for example 9 for 3×3.
    var cells by rememberSaveable(modeIdx) {
        mutableStateOf(preset?.cells ?: List(mode.size * mode.size) { 0 })
    }
    // Index of the most recent move, or -1 while the board has been cleared and no move made yet.
    // It drives the pop animation and is passed to win detection.
    var last by rememberSaveable(modeIdx) { mutableIntStateOf(preset?.last ?: -1) }
    // Кто ходит первым в текущей партии; в следующей партии первым ходит другой.
    var first by rememberSaveable { mutableIntStateOf(preset?.first ?: 1) }
    // Index 0 counts the local user's wins and index 1 the partner's. It has no key, so the score
    // carries across mode changes.
    var wins by rememberSaveable { mutableStateOf(preset?.wins ?: listOf(0, 0)) }

    // Names and colours are read from pair on every recomposition; a blank own name falls back to
    // "Вы".
    val players = listOf(
        TttPlayer(pair.displayName.ifBlank { "Вы" }, personColor(pair.gender, true)),
        TttPlayer(partnerName(pair), personColor(pair.partnerGender, false)),
    )

    val filled = cells.count { it != 0 }
    // Moves alternate, so an even count of filled cells means the first player of this game moves;
    // 3 - first swaps 1 and 2. Example: with first = 2 and three cells filled, turn is 1.
    val turn = if (filled % 2 == 0) first else 3 - first
    // Recomputed only when cells or last change. The result is a list of cell indices forming a
    // line, or null.
    val winLine = remember(cells, last) { TicTacToeRules.winLine(cells, mode.size, mode.line, last) }
    // Every cell on a winning line holds the same player, so the first one's value names the
    // winner; with no line the winner is 0.
    val winner = winLine?.let { cells[it.first()] } ?: 0
    // A full board counts as a draw only when the last move did not also win.
    val draw = winner == 0 && TicTacToeRules.full(cells)
    val finished = winner != 0 || draw

    // Новая фишка появляется с пружинным «отскоком»: масштаб 0.2 → 1.
    val pop = remember { Animatable(1f) }
    // The win line is drawn once per victory; a restored preset shows it
    // already complete and doesn't count the win again.
    val thread = remember { Animatable(if (preset != null) 1f else 0f) }
    // Runs whenever last changes. A new move snaps the piece to 20% size and springs it back to
    // full. Clearing the board (last = -1) and restored presets skip this.
    LaunchedEffect(last) {
        if (last < 0 || preset != null) return@LaunchedEffect
        pop.snapTo(0.2f)
        pop.animateTo(1f, spring(dampingRatio = 0.45f, stiffness = 400f))
    }

    // Set once the current winner has been added to the score, so a restored game is not counted
    // again.
    var winCounted by rememberSaveable { mutableStateOf(false) }
    // Fires when winner changes, and acts only when a winner appears. The list is copied before
    // the increment so the state receives a new value and recomposes. The thread animation then
    // draws the winning line over 700 ms.
    LaunchedEffect(winner) {
        if (winner == 0) winCounted = false
        if (winner == 0 || preset != null) return@LaunchedEffect
        if (winCounted) {
            thread.snapTo(1f)
            return@LaunchedEffect
        }
        winCounted = true
        wins = wins.toMutableList().also { it[winner - 1]++ }
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        thread.snapTo(0f)
        thread.animateTo(1f, tween(700))
    }

    Column(Modifier.fillMaxSize()) {
        FlowBar("Крестики-нолики", "Игра вдвоём на одном телефоне", Lead.CLOSE, onClose, onSafety)
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Выбор режима: выбранный сегмент залит navy, остальные — surface
            // с контуром; у сегментов роль радио-кнопки.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Choosing another mode sets modeIdx and clears the board and last. Tapping the
                // already selected segment does nothing, so a running game is not reset by it.
                TicTacToeRules.MODES.forEachIndexed { i, m ->
                    val sel = i == modeIdx
                    Box(
                        modifier =
                            Modifier
                                .weight(1f)
                                .height(44.dp)
                                .clip(RoundedCornerShape(22.dp))
                                .background(
                                    if (sel) Navy
                                    else MaterialTheme.colorScheme.surfaceContainerLowest,
                                )
                                .border(
                                    width = 1.dp,
                                    color =
                                        if (sel) Navy
                                        else MaterialTheme.colorScheme.outline,
                                    shape = RoundedCornerShape(22.dp),
                                )
                                .selectable(selected = sel, role = Role.RadioButton) {
                                    if (!sel) {
                                        modeIdx = i
                                        cells = List(m.size * m.size) { 0 }
                                        last = -1
                                    }
                                },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            m.label,
                            color = if (sel) Color.White else PairTokens.colors.brandNavy,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            // Счёт: карточка выделена у того, чей сейчас ход, или у победителя.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                players.forEachIndexed { i, u ->
                    val active = (!finished && turn == i + 1) || winner == i + 1
                    Row(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(20.dp))
                                .background(
                                    if (active) u.color.copy(alpha = 0.14f)
                                    else MaterialTheme.colorScheme.surfaceContainerLowest,
                                )
                                .border(
                                    width = if (active) 2.dp else 1.dp,
                                    color = if (active) u.color else MaterialTheme.colorScheme.outlineVariant,
                                    shape = RoundedCornerShape(20.dp),
                                )
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Canvas(Modifier.size(28.dp)) {
                            // The score icons reuse the piece painters at 0.8 scale inside a 28 dp
                            // box.
                            if (i == 0) feltCross(center, size.minDimension / 2f, u.color, 0.8f)
                            else feltRing(center, size.minDimension / 2f, u.color, 0.8f)
                        }
                        Column(Modifier.weight(1f)) {
                            Text(u.name, color = PairTokens.colors.brandNavy, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                            Text("побед: ${wins[i]}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }

            // Поле всегда квадратное.
            val boardImage = remember(mode.size) { mutableStateOf<ImageBitmap?>(null) }
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(28.dp))
                    .semantics {
                        contentDescription =
                            "Поле ${mode.size} на ${mode.size}, ${mode.label}"
                    }
                    .pointerInput(modeIdx, cells, finished) {
                        // pointerInput is keyed on modeIdx, cells and finished, so the tap handler
                        // restarts with current values after every move. Without these keys it
                        // would keep the board and turn it first captured.
                        detectTapGestures { pos ->
                            if (finished) return@detectTapGestures
                            // Taps map onto the size×size grid as it is drawn, inside a 5% margin,
                            // and coerceIn keeps a tap on the margin inside the edge column or row.
                            // Example: a 900 px width on 3×3 gives pad 45 and step 270, so a tap at
                            // (650, 120) lands in row 0, column 2, index 2.
                            val pad = size.width * 0.05f
                            val step = (size.width - 2 * pad) / mode.size
                            val idx =
                                (((pos.y - pad) / step).toInt()).coerceIn(0, mode.size - 1) * mode.size +
                                    (((pos.x - pad) / step).toInt()).coerceIn(0, mode.size - 1)
                            if (cells[idx] == 0) {
                                // Writing a new list with the current player's number, then
                                // setting last, triggers recomposition, win detection and the pop
                                // animation.
                                cells = cells.toMutableList().also { it[idx] = turn }
                                last = idx
                            } else {
                                // A tap on an occupied cell only gives haptic feedback; the board
                                // is unchanged.
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            }
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    // Built on the first draw, because the bitmap needs the canvas pixel size,
                    // then stored so later frames and animations reuse it. The seed mode.size + 5
                    // gives each board size its own stable pattern.
                    val image =
                        boardImage.value ?: feltBoard(size.width.toInt(), size.height.toInt(), mode.size + 5)
                            .asImageBitmap()
                            .also { boardImage.value = it }
                    drawImage(image)
                    // Отступ 5% по краям, клетки делят оставшуюся ширину.
                    val pad = size.width * 0.05f
                    // Example: a 1000 px board on 3×3 gives pad 50 and step 300, so grid lines
                    // fall at 350 and 650.
                    val step = (size.width - 2 * pad) / mode.size
                    // Пунктирные стежки разметки; на полях больше 3×3 — тоньше и чаще.
                    val dash = PathEffect.dashPathEffect(
                        floatArrayOf(
                            (if (mode.size > 3) 0.16f else 0.08f) * step,
                            (if (mode.size > 3) 0.1f else 0.05f) * step,
                        ),
                    )
                    val stitch = if (mode.size > 3) 2.2f else 4.5f
                    // Draws size - 1 interior lines in each direction; no outer border is
                    // stitched.
                    for (i in 1 until mode.size) {
                        val p = pad + i * step
                        drawLine(
                            StitchThread.copy(alpha = 0.75f),
                            Offset(p, pad),
                            Offset(p, size.height - pad),
                            stitch,
                            StrokeCap.Round,
                            dash,
                        )
                        drawLine(
                            StitchThread.copy(alpha = 0.75f),
                            Offset(pad, p),
                            Offset(size.width - pad, p),
                            stitch,
                            StrokeCap.Round,
                            dash,
                        )
                    }
                    for ((idx, v) in cells.withIndex()) {
                        if (v == 0) continue
                        // Cells are row-major: column = idx % size and row = idx / size. On 3×3,
                        // index 5 is row 1, column 2, centred at pad + 2.5·step across and pad +
                        // 1.5·step down.
                        val c =
                            Offset(
                                pad + (idx % mode.size + 0.5f) * step,
                                pad + (idx / mode.size + 0.5f) * step,
                            )
                        // Only the newest piece scales with the pop animation; all the others draw
                        // at full size.
                        val s = if (idx == last) pop.value else 1f
                        val color = players[v - 1].color
                        if (v == 1) feltCross(c, step * 0.42f, color, s) else feltRing(c, step * 0.42f, color, s)
                    }
                    winLine?.let { line ->
                        // Линия победы идёт от центра первой клетки к центру
                        // последней и дорисовывается анимацией.
                        val a =
                            Offset(
                                pad + (line.first() % mode.size + 0.5f) * step,
                                pad + (line.first() / mode.size + 0.5f) * step,
                            )
                        val b =
                            Offset(
                                pad + (line.last() % mode.size + 0.5f) * step,
                                pad + (line.last() / mode.size + 0.5f) * step,
                            )
                        // thread.value runs from 0 to 1, so end moves from the first cell's centre
                        // to the last; at 0.5 the line reaches halfway.
                        val end = a + (b - a) * thread.value
                        // Width follows the cell size but never drops below 6 px. Three passes
                        // draw a wide translucent halo (2.4·w), a solid core (w), and a dashed
                        // stitch in the winner's colour (0.45·w) on top.
                        val w = maxOf(step * 0.14f, 6f)
                        drawLine(Color(0x55FFFFFF), a, end, w * 2.4f, StrokeCap.Round)
                        drawLine(Color(0xFFFFF4D6), a, end, w, StrokeCap.Round)
                        drawLine(
                            color = players[winner - 1].color,
                            start = a,
                            end = end,
                            strokeWidth = w * 0.45f,
                            cap = StrokeCap.Round,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(w * 1.4f, w)),
                        )
                    }
                }
            }

            // Строка статуса; live region объявляет смену хода и результат.
            Text(
                text =
                    when {
                        // A win takes priority over a draw, and a draw over the turn prompt.
                        winner != 0 -> "${players[winner - 1].name}: ${mode.line} в ряд!"
                        draw -> "Ничья - поле заполнено"
                        else -> "Ходит ${players[turn - 1].name}"
                    },
                modifier = Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                color = PairTokens.colors.brandNavy,
                fontSize = if (finished) 22.sp else 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // The rules hint shows only on an empty board of an unfinished game, so it disappears
            // after the first move.
            if (!finished && filled == 0) {
                Text(
                    text =
                        "Соберите ${mode.line} своих фишек в ряд - по горизонтали, вертикали " +
                            "или диагонали. Первый ход по очереди.",
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
        BottomActions {
            if (finished) {
                OutlineButton("Закрыть", onClose)
                // Another game clears the board and swaps who moves first; the wins tally stays.
                FilledButton("Ещё партия", {
                    cells = List(mode.size * mode.size) { 0 }
                    last = -1
                    first = 3 - first
                }, Modifier.weight(1f))
            } else {
                // Restarting mid-game clears the board but keeps the same first player.
                OutlineButton("Начать партию заново", {
                    cells = List(mode.size * mode.size) { 0 }
                    last = -1
                }, Modifier.weight(1f))
            }
        }
    }
}

/** Статичный рисунок поля 3×3 (без состояния, без жестов). */
@Composable
fun TicTacToeArt(
    modifier: Modifier = Modifier,
    me: Color = Color(0xFFE84C8A),
    partner: Color = Color(0xFF4C6FE8),
) {
    // Paints a fixed 3×3 picture with no state: the felt background from seed 8, a centred square
    // grid, a preset layout of pieces and a winning stroke, in the colours passed in.
    Canvas(modifier = modifier) {
        drawImage(feltBoard(size.width.toInt(), size.height.toInt(), 8).asImageBitmap())
        // The grid takes 86% of the shorter side and is centred, so a non-square canvas gets equal
        // margins on its longer axis.
        val side = minOf(size.width, size.height) * 0.86f
        val x0 = (size.width - side) / 2f
        val y0 = (size.height - side) / 2f
        val step = side / 3f
        val dash = PathEffect.dashPathEffect(floatArrayOf(0.08f * step, 0.05f * step))
        for (i in 1 until 3) {
            val off = i * step
            drawLine(
                StitchThread.copy(alpha = 0.75f),
                Offset(x0 + off, y0),
                Offset(x0 + off, y0 + side),
                5f,
                StrokeCap.Round,
                dash,
            )
            drawLine(
                StitchThread.copy(alpha = 0.75f),
                Offset(x0, y0 + off),
                Offset(x0 + side, y0 + off),
                5f,
                StrokeCap.Round,
                dash,
            )
        }
        // Row-major layout where 1 is a cross, 2 a ring and 0 empty. Cells 0, 4 and 8 hold
        // crosses, which is the diagonal the stroke below marks.
        listOf(1, 2, 0, 2, 1, 0, 0, 2, 1).forEachIndexed { idx, v ->
            val c = Offset(x0 + (idx % 3 + 0.5f) * step, y0 + (idx / 3 + 0.5f) * step)
            when (v) {
                1 -> feltCross(c, step * 0.38f, me, 1f)
                2 -> feltRing(c, step * 0.38f, partner, 1f)
            }
        }
        // a and b are the centres of the top-left and bottom-right cells. The stroke is a halo
        // plus a narrower core, without the dashed pass used on the live board.
        val a = Offset(x0 + 0.5f * step, y0 + 0.5f * step)
        val b = Offset(x0 + 2.5f * step, y0 + 2.5f * step)
        drawLine(Color(0x55FFFFFF), a, b, step * 0.30f, StrokeCap.Round)
        drawLine(Color(0xFFFFF4D6), a, b, step * 0.12f, StrokeCap.Round)
    }
}
