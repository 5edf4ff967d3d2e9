/*
 * Draws and runs a two-phone game of Battleship on a 10×10 board whose cells are numbered 0..99
 * row by row (index = row * 10 + col). BattleshipScreen reads the shared game from GameSync as
 * JSON, or takes a preview pair instead, and shows a fleet-placement phase or a shooting phase
 * depending on game.playing. Each SeaBoard paints the sea, the grid, the ships, the dead-zone dots
 * and the shots through the DrawScope helpers sea, hull, hit and miss. All changes go through
 * change, which decodes the current synced JSON, applies a pure State-to-State function and writes
 * the result back. BattleshipArt reuses the same helpers for a small static picture.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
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
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/** «Морской бой»: рисованное море с сеткой, корабли, попадания и промахи;
 *  добитый корабль показывается целиком. Логика выстрелов - [BattleshipRules]. */
private val SeaTop = Color(0xFF123B66)
/**
 * Deep colour at the bottom of the sea gradient; SeaTop is the colour at the top.
 */
private val SeaDeep = Color(0xFF0A1F3D)
/**
 * Grid line colour: white at about 15% alpha (0x26 of 0xFF).
 */
private val Grid = Color(0x26FFFFFF)

/**
 * Draws one player's sea. owner picks whose fleet is drawn and shooter picks whose shots land on
 * it. mine = true shows every ship, otherwise only sunk ones. onShot, when not null, receives the
 * tapped cell index.
 */
@Composable
private fun SeaBoard(
    state: BattleshipRules.State, owner: Int, mine: Boolean, shooter: Int,
    fleetColor: Color, onShot: ((Int) -> Unit)?, modifier: Modifier,
    animate: Boolean = true,
) {
    // волны движутся только при animate; иначе фиксированная фаза
    val wave = if (animate)
        // One pass from 0 to 1 takes 6 s and restarts, which shifts the wave phase by a full turn
        // each loop.
        rememberInfiniteTransition("sea").animateFloat(
            0f, 1f, infiniteRepeatable(tween(6000), RepeatMode.Restart), label = "wave"
        ).value
    else 0.2f
    // вспышка свежего попадания: 0.3 -> 1, ключ = последний выстрел
    val glow = remember { Animatable(1f) }
    // Keyed on the last shot, so each new shot restarts the flash; only the hit whose index equals
    // state.last uses glow.value when drawn.
    LaunchedEffect(state.last) {
        glow.snapTo(0.3f); glow.animateTo(1f, tween(500))
    }
    // The square aspect ratio lets the same pad and cell math serve both the tap handler and the
    // drawing.
    val gridMod = modifier.aspectRatio(1f).clip(RoundedCornerShape(22.dp))
        .then(
            if (onShot != null) Modifier.pointerInput(state, onShot) {
                // Example: width 1000 px gives pad 40 and cell 92; a tap at x = 224 gives (224 −
                // 40) / 92 = 2.0, which is column 2.
                detectTapGestures { p ->
                    val pad = size.width * .04f
                    val cell = (size.width - 2 * pad) / BattleshipRules.N
                    val col = floor((p.x - pad) / cell).toInt()
                    val row = floor((p.y - pad) / cell).toInt()
                    // A tap outside the 10×10 range is dropped; otherwise the row-major index goes
                    // to onShot.
                    if (row in 0 until BattleshipRules.N && col in 0 until BattleshipRules.N) onShot(row * BattleshipRules.N + col)
                }
            } else Modifier
        )
    Box(gridMod) {
        Canvas(Modifier.fillMaxSize()) {
            sea(wave)
            // 4% margin on each side; the remaining 92% of the width is split into 10 equal cells.
            val pad = size.width * .04f
            val cell = (size.width - 2 * pad) / BattleshipRules.N
            // сетка
            for (i in 0..BattleshipRules.N) {
                // 11 lines on each axis bound the 10 columns and rows; v runs from pad to width −
                // pad.
                val v = pad + i * cell
                drawLine(Grid, Offset(v, pad), Offset(v, size.height - pad), 1.2f)
                drawLine(Grid, Offset(pad, v), Offset(size.width - pad, v), 1.2f)
            }
            // Shots by shooter are turned into a set for fast lookups in the sunk check, the dot
            // filter and the hit test.
            val shotSet = state.shots[shooter].toSet()
            val fleet = state.fleets[owner]
            // A ship counts as sunk once every one of its cells is in the shooter's set.
            val sunk = fleet.filter { ship -> ship.all { it in shotSet } }
            // корабли: при mine - все, иначе только добитые
            for (ship in fleet) {
                // List equality compares the cell lists of ships; a sunk ship is passed sunk =
                // true, so it is drawn grey even on one's own board.
                if (mine || sunk.any { it == ship }) hull(ship, pad, cell, fleetColor, sunk.any { it == ship })
            }
            // точки вокруг добитых кораблей (правило «мёртвая зона»)
            val ring = sunk.flatMap { BattleshipRules.around(it) }.toSet()
                .filter { it !in shotSet }
            // Each sunk ship's neighbours from BattleshipRules.around that are not yet shot get a
            // faint dot, showing cells that need no shot.
            for (c in ring) {
                // Cell c = 37 gives column 7 and row 3, so the centre is at pad + 7.5 cells across
                // and pad + 3.5 cells down.
                val cx = pad + (c % BattleshipRules.N + .5f) * cell
                val cy = pad + (c / BattleshipRules.N + .5f) * cell
                drawCircle(Color.White.copy(alpha = .18f), cell * .05f, Offset(cx, cy))
            }
            // сами выстрелы
            val cells = fleet.flatten().toSet()
            for (c in shotSet) {
                val center = Offset(pad + (c % BattleshipRules.N + .5f) * cell, pad + (c / BattleshipRules.N + .5f) * cell)
                // Only the newest hit flashes; older hits are drawn at full strength 1.
                if (c in cells) hit(center, cell, if (c == state.last) glow.value else 1f)
                else miss(center, cell)
            }
        }
    }
}

/**
 * Paints the sea background on the whole canvas; wave in 0..1 only changes the phase of the wave
 * lines.
 */
private fun DrawScope.sea(wave: Float) {
    drawRect(Brush.verticalGradient(listOf(SeaTop, SeaDeep)))
    // радиальное пятно света у верхней кромки моря
    val w = size.width
    val h = size.height
    // The light spot is centred 30% across and 10% down, with a radius of 80% of the width.
    val light = Offset(w * 0.3f, h * 0.10f)
    drawCircle(
        Brush.radialGradient(listOf(Color(0x3367C7FF), Color.Transparent), center = light, radius = w * 0.8f),
        radius = w * 0.8f, center = light,
    )
    // тонкие линии волн - полупрозрачный белый штрих
    for (b in 0 until 9) {
        // Nine lines at the middles of nine equal bands: b = 0 sits at h / 18 and b = 8 at 17h /
        // 18.
        val by = h * (0.5f + b) / 9f
        val path = Path()
        path.moveTo(0f, by)
        var x = 0f
        while (x <= w) {
            // Amplitude 3 px; x / w * 12 gives about two wavelengths across the width; wave * 6.28
            // adds up to one full turn, and b offsets the phase of each line.
            path.lineTo(x, by + 3f * sin(x / w * 12 + wave * 6.28f + b))
            // The curve is built from straight pieces 8 px apart.
            x += 8f
        }
        drawPath(path, Color.White.copy(alpha = 0.05f), style = Stroke(1.5f))
    }
}

/**
 * Draws one ship as a rounded box over the bounding rectangle of its cells. It assumes cells is
 * non-empty and lies along one row or column, since min and max give a box.
 */
private fun DrawScope.hull(cells: List<Int>, pad: Float, cell: Float, color: Color, sunk: Boolean) {
    // Example: cells [11, 12, 13] give minX 1, minY 1, lenX 3 and lenY 1, which is a horizontal
    // ship three cells long.
    val minX = cells.map { it % BattleshipRules.N }.min()
    val minY = cells.map { it / BattleshipRules.N }.min()
    val lenX = cells.map { it % BattleshipRules.N }.max() - minX + 1
    val lenY = cells.map { it / BattleshipRules.N }.max() - minY + 1
    // A 12% inset on every side keeps the hull off the grid lines.
    val inset = 0.12f
    val off = Offset(pad + minX * cell + cell * inset, pad + minY * cell + cell * inset)
    val w = lenX * cell - cell * inset * 2
    val h = lenY * cell - cell * inset * 2
    // Sunk ships use a fixed grey in place of the owner's colour.
    val main = if (sunk) Color(0xFF55607A) else color
    // A corner radius of 0.4 of a cell makes a one-cell ship almost round.
    val rx = cell * 0.4f
    // мягкая тень под корпусом
    drawRoundRect(
        Color(0x55000000), topLeft = off + Offset(cell * 0.05f, cell * 0.08f),
        size = Size(w, h), cornerRadius = CornerRadius(rx),
    )
    // основной градиент по диагонали корпуса: светлее сверху-слева,
    // темнее снизу-справа
    drawRoundRect(
        Brush.linearGradient(
            listOf(main, Color(main.red * 0.7f, main.green * 0.7f, main.blue * 0.85f)),
            start = off, end = off + Offset(w, h),
        ),
        off, Size(w, h), CornerRadius(rx),
    )
    // блик по верху корпуса - белая полоска высотой 22% корпуса
    drawRoundRect(
        Color.White.copy(alpha = 0.35f),
        topLeft = off + Offset(cell * inset, cell * 0.10f),
        size = Size(w - cell * inset * 2, h * 0.22f),
        cornerRadius = CornerRadius(cell * 0.2f),
    )
    // деки - маленькие белые кружки по центрам клеток
    for (c in cells) {
        // One dot per cell, placed slightly below the cell centre (0.60 down); it is dimmer on a
        // sunk ship.
        val dx = pad + (c % BattleshipRules.N + .5f) * cell
        val dy = pad + (c / BattleshipRules.N + .60f) * cell
        drawCircle(Color.White.copy(alpha = if (sunk) .2f else .55f), radius = cell * .07f, center = Offset(dx, dy))
    }
}

/**
 * Draws a hit: an orange halo whose alpha scales with glow, then a star.
 */
private fun DrawScope.hit(center: Offset, cell: Float, glow: Float) {
    // ореол свечения и восьмилучевая звезда с радиальным градиентом
    drawCircle(
        Brush.radialGradient(
            listOf(Color(0xFFFFB35C).copy(alpha = 0.9f * glow), Color.Transparent),
            center = center, radius = cell * 0.9f,
        ),
        radius = cell * 0.9f, center = center,
    )
    // Outer and inner radii of the star's points.
    val r1 = cell * 0.42f
    val r2 = cell * 0.18f
    val path = Path()
    // 16 vertices, π/8 apart, alternating between the outer and inner radius, form an
    // eight-pointed star.
    for (i in 0 until 16) {
        val a = i * PI.toFloat() / 8
        val r = if (i % 2 == 0) r1 else r2
        val px = center.x + cos(a) * r
        val py = center.y + sin(a) * r
        if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
    }
    path.close()
    drawPath(path, Brush.radialGradient(listOf(Color(0xFFFFF1A8), Color(0xFFFF5C9A)), center = center, radius = cell * .45f))
}

/**
 * Draws a miss: a ring with a small dot at its centre.
 */
private fun DrawScope.miss(center: Offset, cell: Float) {
    drawCircle(Color.White.copy(alpha = .55f), radius = cell * .16f, center = center, style = Stroke(cell * .05f))
    drawCircle(Color.White.copy(alpha = .8f), radius = cell * .05f, center = center)
}

/**
 * Full game screen. The preview, when given, replaces the synced state and the player index, and
 * also stops the sea animation.
 */
@Composable
fun BattleshipScreen(
    pair: PairState, sync: GameSync?, onClose: () -> Unit, onSafety: () -> Unit,
    preview: Pair<BattleshipRules.State, Int>? = null, // превью: (стейт, me)
) {
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    // With no sync there is no shared state; me then falls back to 0 and game to a default State
    // unless preview supplies them.
    val gameState = sync?.game?.collectAsState()?.value
    if (sync != null) PollGame(sync)
    val me = preview?.second ?: gameState?.me ?: 0
    // A missing or unparseable JSON state also falls back to a fresh default State.
    val game = preview?.first ?: BattleshipRules.fromJson(gameState?.state) ?: BattleshipRules.State()
    val myName = pair.displayName.ifBlank { "Вы" }
    val partnerName = partnerName(pair)

    // The player's own colour, used for their own fleet on the placement board and on the small
    // board.
    val myColor = personColor(pair.gender, true)

    Column(Modifier.fillMaxSize()) {
        FlowBar("Морской бой", "У каждого свой телефон", Lead.CLOSE, onClose, onSafety)
        // winner() below 0 means the game is still running; otherwise it is the winning player's
        // index.
        val winner = game.winner()
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (!game.playing) {
                // True when no fleet has been placed yet; it only chooses which hint text is shown
                // below the board.
                val notPlaced = game.fleets[me].isEmpty()
                Text(
                    when {
                        // Once this player is ready, the heading waits on the partner.
                        game.ready[me] -> "Ждём, когда $partnerName расставит корабли"
                        else -> "Расставьте флот"
                    },
                    Modifier.fillMaxWidth(), color = PairTokens.colors.brandNavy, fontSize = 20.sp,
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                )
                // во время расстановки выстрелы не показываются; в превью море не анимируется
                SeaBoard(
                    game.copy(shots = listOf(emptyList(), emptyList())),
                    me, mine = true, shooter = 1 - me, fleetColor = myColor,
                    onShot = null, modifier = Modifier.fillMaxWidth(), animate = preview == null,
                )
                Text(
                    if (notPlaced) "Нажмите «Перемешать» - корабли встанут по правилам."
                    else "Корабли не касаются друг друга. Нажмите «Перемешать», пока расстановка не понравится.",
                    Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
                    textAlign = TextAlign.Center, lineHeight = 18.sp,
                )
                // The partner's ready state is shown with a gendered verb form.
                val pGender = pair.partnerGender
                Text(
                    "$partnerName: " + if (game.ready[1 - me])
                        if (pGender == "female") "готова" else "готов"
                    else "расставляет",
                    Modifier.fillMaxWidth(), color = PairTokens.colors.brandNavy, fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                )
            } else {
                // Taps are allowed only on this player's turn and while there is no winner.
                val myTurn = game.turn == me && winner < 0
                Text(
                    when {
                        // Checks go from the most specific case down: this player won, the partner
                        // won, this player's turn, the partner's turn.
                        winner == me -> "Победа! Флот ${partnerGenitive(pair)} на дне"
                        winner >= 0 -> "$partnerName " + if (pair.partnerGender == "female") "победила" else "победил"
                        myTurn -> "Ваш выстрел"
                        else -> "Стреляет $partnerName…"
                    },
                    Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                    color = PairTokens.colors.brandNavy, fontSize = 20.sp,
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                )
                Text(
                    "Море ${partnerGenitive(pair)}", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )
                // The big board is the partner's sea under this player's shots; the partner's
                // ships stay hidden until a winner exists.
                SeaBoard(
                    game, 1 - me, mine = winner >= 0, shooter = me,
                    // корабли партнёра - его цветом
                    fleetColor = personColor(pair.partnerGender, false),
                    onShot = if (myTurn) { sq: Int ->
                        val res = BattleshipRules.shoot(game, me, sq)
                        if (res.second !=
                            BattleshipRules.Shot.ALREADY &&
                            res.second != BattleshipRules.Shot.NOT_YOUR_TURN) {
                            haptic.performHapticFeedback(
                                if (res.second == BattleshipRules.Shot.MISS)
                                    HapticFeedbackType.TextHandleMove
                                else HapticFeedbackType.LongPress
                            )
                            // The shot is applied again inside change on the freshly read synced
                            // state, so the stored result comes from that state and not from the
                            // one captured here.
                            change(sync, scope) { BattleshipRules.shoot(it, me, sq).first }
                        }
                    } else null,
                    modifier = Modifier.fillMaxWidth(), animate = preview == null,
                )
                // свой борт и счёт
                Row(
                    Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Ваше море", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // Shots by the partner land on this player's fleet.
                        val shots = game.shots[1 - me]
                        // A ship is still afloat while at least one of its cells has not been
                        // shot.
                        val mineAlive = game.fleets[me].count { ship ->
                            ship.any { it !in shots }
                        }
                        Text(
                            "на плаву: $mineAlive из ${BattleshipRules.FLEET.size}",
                            color = PairTokens.colors.brandNavy, fontSize = 13.sp,
                        )
                        // The same count for the partner's fleet, using this player's shots.
                        val theirsAlive = game.fleets[1 - me].count { ship ->
                            ship.any { it !in game.shots[me] }
                        }
                        Text(
                            "у ${partnerGenitive(pair)}: $theirsAlive",
                            color = PairTokens.colors.brandNavy, fontSize = 13.sp,
                        )
                    }
                    // A 150 dp copy of this player's own sea, showing all ships and the partner's
                    // shots.
                    SeaBoard(
                        game, me, mine = true, shooter = 1 - me, fleetColor = myColor,
                        onShot = null, modifier = Modifier.width(150.dp), animate = preview == null,
                    )
                }
            }
        }
        BottomActions {
            when {
                // Placement, not ready yet: shuffle or confirm.
                !game.playing && !game.ready[me] -> {
                    OutlineButton("Перемешать", {
                        // Shuffle replaces only this player's fleet with
                        // BattleshipRules.randomFleet().
                        change(sync, scope) { g ->
                            g.copy(fleets = g.fleets.toMutableList().apply { set(me, BattleshipRules.randomFleet()) })
                        }
                    })
                    FilledButton("Готов", {
                        // If no fleet has been placed, Ready places a random one first, so a ready
                        // player always has a fleet.
                        change(sync, scope) { g ->
                            val fleets = if (g.fleets[me].isEmpty())
                                g.fleets.toMutableList().apply {
                                    set(me, BattleshipRules.randomFleet())
                                } else g.fleets
                            g.copy(fleets = fleets, ready = g.ready.toMutableList().apply { set(me, true) })
                        }
                    }, Modifier.weight(1f))
                }

                // Ready but the partner is not: only a waiting button is shown, with an empty
                // action.
                !game.playing ->
                    OutlineButton(
                        "Ждём партнёра", {}, Modifier.weight(1f), false,
                    )

                winner >= 0 -> {
                    OutlineButton("Закрыть", onClose)
                    FilledButton("Новая партия", {
                        // A fresh State whose turn is 1 − winner, so the player who lost shoots
                        // first.
                        change(sync, scope) { BattleshipRules.State(turn = 1 - winner) }
                    }, Modifier.weight(1f))
                }

                else -> {
                    // Surrender marks every cell of this player's fleet as shot by the partner,
                    // which sinks all of this player's ships.
                    OutlineButton("Сдаться", {
                        change(sync, scope) { g ->
                            g.copy(shots = g.shots.toMutableList().apply { set(1 - me, (g.shots[1 - me] + g.fleets[me].flatten()).distinct()) })
                        }
                    }, Modifier.weight(1f))
                }
            }
        }
    }
}

/** Применяет изменение к общему состоянию игры; без [sync] ничего не делает. */
private fun change(sync: GameSync?, scope: CoroutineScope, f: (BattleshipRules.State) -> BattleshipRules.State) {
    // Inside update the current JSON s is decoded (or a default State is used when decoding gives
    // null), then passed through f and encoded again.
    sync?.let { scope.launch { it.update { s -> BattleshipRules.toJson(f(BattleshipRules.fromJson(s) ?: BattleshipRules.State())) } } }
}

/** Маленькая сцена: море, пара кораблей, попадание и промахи */
@Composable
fun BattleshipArt(modifier: Modifier = Modifier) {
    // A 5×5 mini scene with pad 0; cell indices are still decoded with % 10 and / 10, so 11 is
    // column 1, row 1 and 40 is column 0, row 4.
    Canvas(modifier) {
        sea(0.2f)
        // мини-сцена тем же рендером
        val cell = size.width / 5f
        hull(listOf(11, 12, 13), 0f, cell, Color(0xFFB79CFF), false)
        hull(listOf(40, 41), 0f, cell, Color(0xFFFF8FB8), false)
        // The hit sits at column 2, row 1, the middle cell of the three-cell ship.
        hit(Offset(2.5f * cell, 1.5f * cell), cell, 1f)
        // Two misses at cells (3, 3) and (4, 0); the glow is fixed at 1, so there is no animation.
        miss(Offset(3.5f * cell, 3.5f * cell), cell)
        miss(Offset(4.5f * cell, 0.5f * cell), cell)
    }
}
