/*
 * Runs a two-player truth-or-dare screen where an animated bottle picks whose turn it is.
 * TruthOrDareBottle holds the saved game state (turn, mood, drawn kind and prompt) plus an
 * Animatable angle. The spin button clears the prompt, animates the angle to a half-turn boundary,
 * and only then writes the new turn. The same angle drives the scene: a rotated photo for CANDLES,
 * or for the other looks a canvas background plus glassBottle. Two Half panels sit over the scene,
 * the top one turned 180°, and each picks from seat versus turn whether to show the task card, the
 * choices or a waiting line.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.launch
import ru.ixnorix.pair.R
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairAppTheme
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/**
 * Игра «Правда или действие» с бутылочкой: экран делится на две половины,
 * верхняя повёрнута к партнёру, бутылочка выбирает, чья очередь.
 */
@Composable
fun TruthOrDareBottle(
    look: BottleLook,
    pair: PairState,
    onClose: () -> Unit,
    onSafety: () -> Unit,
    preview: Triple<Boolean, TruthOrDareRules.Mood, String?>? = null,
    previewTurn: Int = 0,
    previewAngle: Float? = null,
) {
    // Rebuilt from look on every recomposition; its dark flag later picks the DUSK or DAWN theme.
    val s = look.style()
    // Index 0 is this device's user, falling back to "Вы" when the display name is blank, and
    // index 1 is the partner; seat and turn values index straight into this two-element list.
    val names = listOf(
        pair.displayName.ifBlank { "Вы" },
        partnerName(pair),
    )
    // Seat 0 is the bottom half and seat 1 the top half facing the partner. It starts from
    // previewTurn, survives recreation via rememberSaveable, and after that changes only when a
    // spin finishes.
    var turn by rememberSaveable { mutableIntStateOf(previewTurn) }           // владелец задания
    // Defaults to TENDER unless a preview supplies one. It is read only when a kind is drawn, so
    // changing it afterwards leaves an already drawn prompt as it is.
    var mood by rememberSaveable { mutableStateOf(preview?.second ?: TruthOrDareRules.Mood.TENDER) }
    // null means nothing drawn yet, true is truth and false is dare; with a preview, this and
    // prompt come from its first and third elements.
    var truth by rememberSaveable { mutableStateOf<Boolean?>(preview?.first) } // тип вытянутого задания
    // A null prompt switches both Half panels and the main button label back to the pre-draw
    // state.
    var prompt by rememberSaveable { mutableStateOf<String?>(preview?.third) }

    // Angle 0 points the drawn bottle's neck down toward seat 0, and 180 points it up toward seat
    // 1. Without previewAngle, the starting angle therefore matches the saved turn.
    val spin = remember { Animatable(previewAngle ?: if (turn == 0) 0f else 180f) }
    val scope = rememberCoroutineScope()

    // Сбрасываем задание и крутим минимум четыре оборота к случайной половине.
    fun spinAgain() {
        // Clearing kind and prompt first puts every panel back in its pre-draw view at once,
        // before the animation starts.
        truth = null
        prompt = null
        // The winner is drawn up front at 50/50, but it only becomes visible as turn once the
        // bottle lands.
        val next = Random.nextInt(2)
        scope.launch {
            // Target = current angle floored to a whole turn, plus four turns, plus 180 for seat
            // 1. From 540 with next = 1: 360 + 1440 + 180 = 1980, a 1440° sweep. From 180 with
            // next = 0: 0 + 1440 = 1440, a 1260° sweep. A completed spin always ends on a multiple
            // of 180 that matches its seat.
            val target = (spin.value / 360f).toInt() * 360f + 1440f + if (next == 0) 0f else 180f
            // animateTo suspends until the tween ends. A second tap starts a new animateTo that
            // cancels this one, so the cancelled coroutine never reaches the turn assignment.
            spin.animateTo(
                target,
                tween(durationMillis = 2600, easing = FastOutSlowInEasing),
            )
            // Setting turn only here keeps the highlighted half unchanged until the bottle stops.
            turn = next
        }
    }

    PairAppTheme(if (s.dark) ThemeMode.DUSK else ThemeMode.DAWN) {
        // Fills the column behind the bar and the bottom actions; the NEON and PICNIC values match
        // the outer colors of their canvas scenes.
        val sceneBg = when (look) {
            BottleLook.CANDLES -> Color(0xFF1E0F09)
            BottleLook.NEON -> Color(0xFF07061A)
            BottleLook.PICNIC -> Color(0xFFFFF8F4)
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(sceneBg),
            verticalArrangement = Arrangement.Top,
        ) {
            // The bar and the bottom Закрыть button both call the same onClose.
            FlowBar(
                "Правда или действие",
                "Положите телефон между собой",
                Lead.CLOSE,
                onClose,
                onSafety,
            )
            // Сцена с бутылочкой, поверх неё — обе половины с заданиями.
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
              // CANDLES uses drawable resources with a canvas overlay, while the other looks are
              // drawn entirely on a Canvas.
              if (look == BottleLook.CANDLES) {
                Image(
                    painter = painterResource(R.drawable.game_bottle_table),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // Тёплый свет в центре и затемнение сверху и снизу.
                Canvas(Modifier.fillMaxSize()) {
                    val cx = size.width / 2f
                    val cy = size.height / 2f
                    // Warm glow at the center, fading out at 60% of the shorter side.
                    drawRect(
                        Brush.radialGradient(
                            listOf(Color(0x38FFAA5A), Color.Transparent),
                            center = Offset(cx, cy),
                            radius = size.minDimension * 0.6f,
                        ),
                    )
                    // Darkens the top 24% and the band from 0.7 to 1 at the bottom, leaving the
                    // middle clear around the bottle.
                    drawRect(
                        Brush.verticalGradient(
                            0f to Color(0x8C0E0604),
                            0.24f to Color.Transparent,
                            0.7f to Color.Transparent,
                            1f to Color(0xB30E0604),
                        ),
                    )
                }
                // Фото бутылки по центру, повёрнуто на угол вращения.
                Image(
                    painter = painterResource(R.drawable.game_bottle),
                    contentDescription = "Бутылочка",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .width(270.dp)
                        .graphicsLayer { rotationZ = spin.value + 90f },
                    contentScale = ContentScale.FillWidth,
                )
              } else {
                // Redrawn whenever spin.value changes because the lambda reads it. The background
                // goes down first and the bottle on top.
                Canvas(Modifier.fillMaxSize()) {
                    when (look) {
                        BottleLook.CANDLES -> candleTable()
                        // The neon dial gets the angle so its tail can rotate together with the
                        // bottle.
                        BottleLook.NEON -> neonDial(spin.value)
                        BottleLook.PICNIC -> picnicBlanket()
                    }
                    glassBottle(look, spin.value)
                }
              }

                // Верхняя половина повёрнута к партнёру, нижняя — своя.
                Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
                    // Seat 1 is emitted first so it takes the top. Each half gets an equal weight
                    // of what remains after the fixed gap.
                    for (seat in listOf(1, 0)) {
                        // BottomCenter alignment plus the 180° turn puts each panel's content at
                        // the screen edge nearest its owner: the bottom edge for seat 0 and the
                        // top edge for seat 1, upright for each.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .graphicsLayer { if (seat == 1) rotationZ = 180f }
                                .padding(16.dp),
                            contentAlignment = Alignment.BottomCenter,
                        ) {
                            // Both halves share one draw callback, but only the half whose seat
                            // equals turn shows the buttons that call it. mood is read at the
                            // moment the callback runs.
                            Half(
                                st = s,
                                names = names,
                                seat = seat,
                                turn = turn,
                                mood = mood,
                                onMood = { mood = it },
                                kind = truth,
                                task = prompt,
                                draw = { wantTruth ->
                                    if (!spin.isRunning) {
                                        truth = wantTruth
                                        prompt = TruthOrDareRules.pick(wantTruth, mood)
                                    }
                                },
                            )
                        }
                        // A fixed 170 dp gap between the halves keeps the middle of the scene,
                        // where the bottle sits, clear of panel content.
                        if (seat == 1) {
                            Box(modifier = Modifier.height(170.dp))
                        }
                    }
                }
            }

            // The filled button takes the remaining width. It spins in both states; only its label
            // depends on whether a prompt exists.
            BottomActions {
                OutlineButton("Закрыть", onClose)
                FilledButton(
                    if (prompt == null) "Крутить бутылочку" else "Готово, крутим снова",
                    { spinAgain() },
                    Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Shows one player's panel in one of three states picked from seat, turn and task: the task card
 * for the chosen player once drawn, the greeting with mood chips and truth/dare buttons before a
 * draw, or a waiting line for the other player. The owner's name chip follows in every state.
 * names needs entries at both seat and turn.
 */
@Composable
private fun Half(
    st: BottleStyle,
    names: List<String>,
    seat: Int,
    turn: Int,
    mood: TruthOrDareRules.Mood,
    onMood: (TruthOrDareRules.Mood) -> Unit,
    kind: Boolean?,
    task: String?,
    draw: (Boolean) -> Unit,
) {
    // With turn at 0 or 1, exactly one of the two halves counts as mine.
    val mine = seat == turn
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The card appears as soon as a prompt exists. Any kind other than true, including null,
        // gets the Действие label and the dare gradient.
        if (mine && task != null) {
            // Задание вытянуто — у себя.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(26.dp))
                    .background(st.card)
                    .border(1.5.dp, st.cardBorder, RoundedCornerShape(26.dp))
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = if (kind == true) "Правда" else "Действие",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            Brush.horizontalGradient(
                                if (kind == true) st.truth else st.dare,
                            ),
                        )
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                )
                Text(
                    text = task,
                    color = st.cardText,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 26.sp,
                )
            }
        } else if (mine) {
            // Shown to the chosen player before drawing; here names[seat] is the same as
            // names[turn].
            Text(
                text = "${names[seat]}, бутылочка выбрала вас",
                color = st.text,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            // Выбор настроения заданий; последний чип недоступен.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every Mood entry becomes a chip, and the selected one switches to card colors.
                // onMood only updates mood in the parent, so it affects the next draw and not the
                // current one.
                for (lvl in TruthOrDareRules.Mood.entries) {
                    Text(
                        text = lvl.label,
                        color = if (lvl == mood) st.cardText else st.text,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (lvl == mood) st.card else st.chip)
                            .clickable(role = Role.RadioButton) { onMood(lvl) }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                }
                // This extra chip has no click handler, so it can never be selected or passed to
                // onMood.
                Text(
                    text = "Смелее · закрыто",
                    color = st.soft,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(st.chip)
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                )
            }

            // Две равные цветные таблетки на всю ширину.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Tapping a pill calls draw with true for truth or false for dare. That sets both
                // kind and prompt in the parent, which turns this half into the card state on the
                // next recomposition.
                for ((t, label) in listOf(true to "Правда", false to "Действие")) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(52.dp)
                            .clip(RoundedCornerShape(26.dp))
                            .background(
                                Brush.horizontalGradient(if (t) st.truth else st.dare),
                            )
                            .clickable(role = Role.Button) { draw(t) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(label, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        } else {
            // The other player sees Ждём выбор until a prompt exists, then the chooser's name
            // taken from names[turn].
            Text(
                text = if (task == null) "Ждём выбор" else "Слушаем: ${names[turn]}",
                color = st.soft,
                fontSize = 14.sp,
            )
        }

        // Имя владельца этой половины.
        Text(
            text = names[seat],
            color = if (mine) st.text else st.soft,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(st.chip)
                .padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}

/**
 * Adding a BottleLook entry needs a branch here and in sceneBg, glassBottle and the canvas when,
 * because these whens have no else branch. The arguments are positional, so their order must
 * follow BottleStyle's constructor.
 */
private fun BottleLook.style(): BottleStyle = when (this) {
    BottleLook.CANDLES -> BottleStyle(
        true, Color(0xFFFFF4E6), Color(0xADFFF4E6), Color(0xFFFFF4E6), Color(0x66E9B562), Color(0xFF4A1426),
        listOf(Color(0xFF8E1B52), Color(0xFFD63B7E), Color(0xFFFF6FA8)),
        listOf(Color(0xFF9A5A16), Color(0xFFD99030), Color(0xFFF6C16C)),
        Color(0x47000000),
    )
    BottleLook.NEON -> BottleStyle(
        true, Color.White, Color(0xB3E7E3FF), Color(0x26FFFFFF), Color(0x99FF5CC8), Color.White,
        listOf(Color(0xFF6C5CFF), Color(0xFF40C8FF)),
        listOf(Color(0xFFFF3DA5), Color(0xFFFF8A5C)),
        Color(0x26FFFFFF),
    )
    BottleLook.PICNIC -> BottleStyle(
        false, Color(0xFF3B1F36), Color(0xB33B1F36), Color.White, Color(0xFFFFB3CF), Color(0xFF3B1F36),
        listOf(Color(0xFF8E6BFF), Color(0xFFB9A3FF)),
        listOf(Color(0xFFFF5C8D), Color(0xFFFF9E7A)),
        Color(0xD9FFFFFF),
    )
}

// -- Стеклянная бутылка, повёрнутая вокруг центра холста ------------------
private fun DrawScope.glassBottle(look: BottleLook, angle: Float) {
    val cx = size.width / 2f
    val cy = size.height / 2f
    // w is half the canvas width and sets the bottle's length; bodyWidth = 0.27·w is the body
    // width. On a 1000 px canvas, w = 500 and the body is 135 px wide (cx ± 67.5), with its top at
    // cy − 250 and the neck ending at cy + 235.
    val w = size.width * 0.5f
    val bodyWidth = w * 0.27f
    // Marks the neon look, which gets a darker shadow, a glow and a final outline.
    val neon = look == BottleLook.NEON
    val (tint, deep) = when (look) {
        BottleLook.CANDLES -> Color(0xFF2F8A5A) to Color(0xFF0F3D26)
        BottleLook.NEON -> Color(0xFFB14CFF) to Color(0xFF3B0E6E)
        BottleLook.PICNIC -> Color(0xFFEAF7FF) to Color(0xFF9EC9E0)
    }
    // Everything below is drawn in the rotated frame: at angle 0 the base is up and the neck
    // points down, and positive angles turn clockwise around the canvas center.
    withTransform({ rotate(angle, pivot = Offset(cx, cy)) }) {
        val left = cx - bodyWidth / 2f
        val right = cx + bodyWidth / 2f
        val top = cy - w * 0.5f
        // Height of the rounded base corners (0.3·bodyWidth). It is also reused as the highlight
        // offset and as the filling's corner radius.
        val shoulder = bodyWidth * 0.3f
        // Силуэт: закруглённое дно сверху, корпус, сужение к горлышку внизу.
        val path = Path().apply {
            moveTo(left, top + shoulder)
            quadraticTo(left, top, cx, top)
            quadraticTo(right, top, right, top + shoulder)
            // Straight sides run down to 0.10·w below center. A cubic then narrows them to a neck
            // 0.34·bodyWidth wide (±0.17·bodyWidth), which runs from 0.36·w to 0.47·w.
            lineTo(right, cy + w * 0.10f)
            cubicTo(
                right, cy + w * 0.24f,
                cx + bodyWidth * 0.17f, cy + w * 0.26f,
                cx + bodyWidth * 0.17f, cy + w * 0.36f,
            )
            lineTo(cx + bodyWidth * 0.17f, cy + w * 0.47f)
            lineTo(cx - bodyWidth * 0.17f, cy + w * 0.47f)
            lineTo(cx - bodyWidth * 0.17f, cy + w * 0.36f)
            cubicTo(
                cx - bodyWidth * 0.17f, cy + w * 0.26f,
                left, cy + w * 0.24f,
                left, cy + w * 0.10f,
            )
            close()
        }
        // Тень — ровная, в одну сторону.
        translate(10f, 14f) {
            drawPath(path, Color.Black.copy(alpha = if (neon) 0.45f else 0.28f))
        }
        // Неоновый ореол — три слоя свечения, потом само стекло.
        if (neon) {
            // Strokes of 30, 20 and 10 px at 12% alpha overlap, so the glow builds up toward the
            // outline.
            for (g in 3 downTo 1) {
                drawPath(path, Color(0xFFB14CFF).copy(alpha = 0.12f), style = Stroke(width = g * 10f))
            }
        }
        // Корпус.
        drawPath(
            path,
            Brush.horizontalGradient(
                listOf(deep, tint, tint.copy(alpha = 0.85f), deep),
                startX = left,
                endX = right,
            ),
        )
        // Для пикника — розовая начинка с пузырьками.
        if (look == BottleLook.PICNIC) {
            // A rounded rect 0.84·bodyWidth wide, inset inside the body, starting 0.35·bodyWidth
            // below the top and w·0.5 tall.
            drawRoundRect(
                brush = Brush.horizontalGradient(
                    listOf(Color(0xFFFF8FB1), Color(0xFFFFC2D4), Color(0xFFFF8FB1)),
                    startX = left, endX = right,
                ),
                topLeft = Offset(cx - bodyWidth * 0.42f, top + 0.35f * bodyWidth),
                size = Size(0.84f * bodyWidth, w * 0.5f),
                cornerRadius = CornerRadius(shoulder, shoulder),
            )
            // The fixed seed puts the ten bubbles in the same places on every redraw, so they hold
            // still while the angle animates. Each bubble has a radius of 2–5 px and sits within
            // ±0.35·bodyWidth of the axis.
            val rnd = Random(3)
            repeat(10) {
                val r = rnd.nextFloat() * 3f + 2f
                val x = cx + (rnd.nextFloat() - 0.5f) * bodyWidth * 0.7f
                val y = bodyWidth * 0.4f + top + rnd.nextFloat() * w * 0.45f
                drawCircle(Color.White.copy(alpha = 0.7f), radius = r, center = Offset(x, y))
            }
        }
        // Полоса этикетки с затенённым краем.
        val band = when (look) {
            BottleLook.CANDLES -> Color(0xFFF3E4C4)
            BottleLook.NEON -> Color(0xFFFF3DA5)
            BottleLook.PICNIC -> Color(0xFFFFE27A)
        }
        // The band spans the full body width from 0.12·w above center to 0.04·w below it. The
        // second rect darkens its leftmost 18%.
        drawRect(
            color = band,
            topLeft = Offset(left, cy - w * 0.12f),
            size = Size(bodyWidth, w * 0.16f),
        )
        drawRect(
            color = Color.Black.copy(alpha = 0.12f),
            topLeft = Offset(left, cy - w * 0.12f),
            size = Size(bodyWidth * 0.18f, w * 0.16f),
        )
        // Сердечко на этикетке.
        // The heart is centered on the band's midline; its point lies 1.2·hs below, and the lobes'
        // control points sit at ±2·hs.
        val hy = cy - 0.04f * w
        val hs = bodyWidth * 0.1f
        val heart = Path().apply {
            moveTo(cx, hy + 1.2f * hs)
            cubicTo(cx - hs * 2f, hy, cx - hs, hy - 1.4f * hs, cx, hy - hs * 0.4f)
            cubicTo(cx + hs, hy - 1.4f * hs, cx + hs * 2f, hy, cx, hy + 1.2f * hs)
            close()
        }
        // White on the neon band, pink on the others.
        drawPath(heart, if (look == BottleLook.NEON) Color.White else Color(0xFFE0457B))
        // Блики на стекле.
        drawRoundRect(
            color = Color.White.copy(alpha = 0.55f),
            topLeft = Offset(cx - shoulder, top + bodyWidth * 0.2f),
            size = Size(bodyWidth * 0.12f, w * 0.42f),
            cornerRadius = CornerRadius(bodyWidth * 0.06f),
        )
        // A thinner, fainter second highlight on the right side of the body.
        drawRoundRect(
            color = Color.White.copy(alpha = 0.3f),
            topLeft = Offset(cx + 0.22f * bodyWidth, top + bodyWidth * 0.4f),
            size = Size(bodyWidth * 0.06f, 0.2f * w),
            cornerRadius = CornerRadius(bodyWidth * 0.03f),
        )
        // Золотое кольцо на горлышке.
        drawRoundRect(
            brush = Brush.horizontalGradient(
                listOf(Color(0xFFB08A3E), Color(0xFFF1D58A), Color(0xFFB08A3E)),
                startX = cx - bodyWidth * 0.2f, endX = cx + bodyWidth * 0.2f,
            ),
            topLeft = Offset(cx - bodyWidth * 0.2f, cy + 0.45f * w),
            size = Size(bodyWidth * 0.4f, w * 0.06f),
            cornerRadius = CornerRadius(4f),
        )
        // Drawn last so the neon outline sits over the band, heart and ring.
        if (look == BottleLook.NEON) {
            drawPath(path, Color(0xFFFF8BE0).copy(alpha = 0.9f), style = Stroke(width = 2.5f))
        }
    }
}

// -- Сцены (стол со свечами, неоновый циферблат, пикниковое одеяло) ------

private fun DrawScope.candleTable() {
    // Деревянный стол с неровными прожилками.
    val cx = size.width / 2f
    val cy = size.height / 2f
    val center = Offset(cx, cy)
    drawRect(
        Brush.radialGradient(
            listOf(Color(0xFF7A4A2E), Color(0xFF4A2A19), Color(0xFF1E0F09)),
            center, radius = 0.62f * size.maxDimension,
        ),
    )
    // The fixed seed and single generator feed the veins first and then the ovals. Changing how
    // many values the veins consume moves every oval too.
    val rnd = Random(21)
    // Each of the 46 veins starts at a random height and is built from quadratic segments width/6
    // long. Controls wander ±9 px and end points ±5 px around the start height, so each vein stays
    // nearly horizontal.
    repeat(46) {
        val y0 = rnd.nextFloat() * size.height
        val path = Path().apply {
            moveTo(0f, y0)
            var x = 0f
            while (x < size.width) {
                val x2 = size.width / 6f + x
                val ctrlY = (rnd.nextFloat() - 0.5f) * 18f + y0
                val endY = (rnd.nextFloat() - 0.5f) * 10f + y0
                quadraticTo(x + size.width / 12f, ctrlY, x2, endY)
                x = x2
            }
        }
        // About half the veins are dark and half warm; an alpha of 0.05–0.11 and a stroke of 1–3.5
        // px keep them faint.
        val veinCol = if (rnd.nextBoolean()) Color.Black else Color(0xFFFFC98F)
        val veinAlpha = rnd.nextFloat() * 0.06f + 0.05f
        drawPath(path, veinCol.copy(alpha = veinAlpha), style = Stroke(width = rnd.nextFloat() * 2.5f + 1f))
    }
    // Две свечи по сторонам от бутылки: ореол, тень, воск, пламя.
    for (side in listOf(-1f, 1f)) {
        // side −1 puts a candle 36% of the width left of center and 5% of the height higher; side
        // 1 mirrors it to the right and lower.
        val x = center.x + size.width * side * 0.36f
        val y = center.y + side * size.height * 0.05f
        val c = Offset(x, y)
        // Drawn back to front: glow, offset shadow, wax disc with rim, then flame.
        drawCircle(
            Brush.radialGradient(
                listOf(Color(0x99FFC46B), Color(0x00FFC46B)),
                center = c,
                radius = size.width * 0.5f,
            ),
            radius = size.width * 0.5f,
            center = c,
        )
        drawCircle(Color.Black.copy(alpha = 0.25f), radius = size.width * 0.075f, center = c + Offset(6f, 8f))
        drawCircle(
            Brush.radialGradient(
                listOf(Color(0xFFFFFBF2), Color(0xFFF1E2C6)),
                center = c, radius = size.width * 0.07f,
            ), radius = size.width * 0.07f, center = c,
        )
        drawCircle(Color(0xFFE9D7B5), radius = size.width * 0.07f, center = c, style = Stroke(width = 3f))
        // пламя
        drawCircle(
            Brush.radialGradient(
                listOf(Color.White, Color(0xFFFFD27A), Color(0x00FF8A3D)),
                center = c, radius = size.width * 0.04f,
            ), radius = size.width * 0.04f, center = c,
        )
    }
    // Разбросанные повёрнутые овалы с тенью и бликом, кроме зоны вокруг центра.
    repeat(16) {
        val x = rnd.nextFloat() * size.width
        // Positions fall between 8% and 92% of the height.
        val y = size.height * (rnd.nextFloat() * 0.84f + 0.08f)
        val c = Offset(x, y)
        // Ovals within 0.3·width of the center are skipped, so fewer than 16 may appear.
        // return@repeat ends only this iteration.
        if ((c - center).getDistance() < size.width * 0.3f) return@repeat
        // Each oval turns by a random angle about its own center, and its shadow offset turns
        // along with it.
        withTransform({ rotate(rnd.nextFloat() * 360f, pivot = c) }) {
            // halfW is half the oval's width, 3.5–5.5% of the canvas width; the oval measures 2·halfW
            // by 1.2·halfW, and halfH is its half-height.
            val halfW = size.width * (rnd.nextFloat() * 0.02f + 0.035f)
            val halfH = 0.6f * halfW
            drawOval(
                Color.Black.copy(alpha = 0.2f),
                topLeft = c + Offset(3f, 4f) - Offset(halfW, halfH),
                size = Size(halfW * 2f, 1.2f * halfW),
            )
            drawOval(
                Brush.linearGradient(
                    colors = listOf(Color(0xFFE2455F), Color(0xFF9E1E37)),
                    start = c - Offset(halfW, 0f),
                    end = c + Offset(halfW, 0f),
                ),
                topLeft = c - Offset(halfW, halfH),
                size = Size(halfW * 2f, 1.2f * halfW),
            )
            drawLine(
                color = Color.White.copy(alpha = 0.25f),
                start = c - Offset(halfH, 0f),
                end = c + Offset(halfW * 0.5f, -halfW * 0.15f),
                strokeWidth = 1.5f,
            )
        }
    }
    // Виньетка по краям.
    drawRect(
        Brush.radialGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.5f)),
            center, radius = size.maxDimension * 0.7f,
        ),
    )
}

private fun DrawScope.neonDial(angle: Float) {
    val cx = size.width / 2f
    val cy = size.height / 2f
    val c = Offset(cx, cy)
    // Ring radius; the ticks sit just inside it and the tail arc runs at 0.82·r.
    val r = size.width * 0.38f
    drawRect(
        Brush.radialGradient(
            listOf(Color(0xFF2A1458), Color(0xFF120B2E), Color(0xFF07061A)),
            center = c, radius = size.maxDimension * 0.6f,
        ),
    )
    // Звёзды.
    val rnd = Random(5)
    // Draws 60 stars with a radius of 1–2.5 px and alpha up to 0.5; the seed keeps them fixed
    // between frames.
    repeat(60) {
        val a = Color.White.copy(alpha = rnd.nextFloat() * 0.5f)
        val s = rnd.nextFloat() * 1.5f + 1f
        val x = rnd.nextFloat() * size.width
        val y = rnd.nextFloat() * size.height
        drawCircle(a, radius = s, center = Offset(x, y))
    }
    // The first and last stops share one color, so the sweep shows no seam where it wraps around.
    val rainbow = Brush.sweepGradient(
        listOf(
            Color(0xFFFF3DA5), Color(0xFF8A5CFF), Color(0xFF40C8FF),
            Color(0xFFFF8A5C), Color(0xFFFF3DA5),
        ), center = c,
    )
    // Неоновое кольцо — слои свечения от широкого к тонкому.
    for ((w, a) in listOf(34f to 0.06f, 20f to 0.12f, 10f to 0.30f, 3.5f to 1f)) {
        // Four passes, from 34 px at 6% alpha down to a 3.5 px opaque core.
        drawCircle(rainbow, radius = r, center = c, alpha = a, style = Stroke(width = w))
    }
    // Риски через 10°, каждая третья длиннее.
    for (i in 0 until 36) {
        // Angles step by 10° from the +x direction. i % 3 == 0 marks every 30° as a long tick
        // running from r − 26 to r − 8; the rest start at r − 16.
        val a = Math.toRadians(i * 10.0).toFloat()
        val long = i % 3 == 0
        val dir = Offset(cos(a), sin(a))
        val p1 = c + dir * (r - if (long) 26f else 16f)
        val p2 = c + dir * (r - 8f)
        drawLine(
            color = Color.White.copy(alpha = if (long) 0.55f else 0.25f),
            start = p1,
            end = p2,
            strokeWidth = if (long) 3f else 2f,
            cap = StrokeCap.Round,
        )
    }
    // Затухающий хвост, поворачивается вместе с бутылкой.
    withTransform({ rotate(angle, pivot = c) }) {
        // Fourteen 9° segments step backward from 90°, which is +y in drawArc and the neck's
        // direction at angle 0. The head spans 81°–90.5° and the tail ends near −36°; the extra
        // 0.5° closes gaps between segments.
        for (i in 0 until 14) {
            // Along the tail, opacity falls linearly from 0.5 to about 0.036 and stroke width from
            // 10 to 3.5 px.
            val op = (1f - i / 14f) * 0.5f
            drawArc(
                color = Color(0xFFFF3DA5).copy(alpha = op),
                startAngle = 90f - (i + 1) * 9f,
                sweepAngle = 9.5f,
                useCenter = false,
                topLeft = c - Offset(r * 0.82f, r * 0.82f),
                size = androidx.compose.ui.geometry.Size(r * 1.64f, r * 1.64f),
                style = Stroke(width = 10f - i * 0.5f, cap = StrokeCap.Round),
            )
        }
    }
}

private fun DrawScope.picnicBlanket() {
    // Кремовая основа с полупрозрачными полосами в обе стороны.
    drawRect(Color(0xFFFFF8F4))
    // One step is width/9 in both directions, so the crossings form squares. Each stripe is half a
    // step wide.
    val step = size.width / 9f
    var x = 0f
    while (x < size.width) {
        drawRect(
            color = Color(0x55FF8FB1),
            topLeft = Offset(x, 0f),
            size = androidx.compose.ui.geometry.Size(step / 2f, size.height),
        )
        x += step
    }
    // Horizontal stripes go over the vertical ones, so the translucent pink doubles up into darker
    // squares where they cross.
    var y = 0f
    while (y < size.height) {
        drawRect(
            color = Color(0x55FF8FB1),
            topLeft = Offset(0f, y),
            size = androidx.compose.ui.geometry.Size(size.width, step / 2f),
        )
        y += step
    }
    // Shared by every berry call for its seeds. It is recreated on each draw, so seed placement
    // repeats exactly from frame to frame.
    val rnd = Random(9)

    // Клубника, повёрнутая на угол вокруг своего центра.
    fun berry(c: Offset, r: Float, angle: Float) {
        // Rotation pivots on the berry's center c, so its shadow offset turns with it.
        withTransform({ rotate(angle, pivot = c) }) {
            drawCircle(Color.Black.copy(alpha = 0.12f), radius = r, center = c + Offset(4f, 6f))
            val berry = Path().apply {
                // The body runs from the shoulders, 0.4·r above c, down to a tip 1.25·r below.
                moveTo(c.x - r, c.y - r * 0.4f)
                cubicTo(c.x - r, c.y + r * 0.6f, c.x - r * 0.2f, c.y + r * 1.2f, c.x, c.y + r * 1.25f)
                cubicTo(c.x + r * 0.2f, c.y + r * 1.2f, c.x + r, c.y + r * 0.6f, c.x + r, c.y - r * 0.4f)
                close()
            }
            drawPath(
                berry,
                Brush.radialGradient(
                    listOf(Color(0xFFFF6B7A), Color(0xFFD62839)),
                    center = c - Offset(r * 0.3f, r * 0.2f), radius = r * 1.6f,
                ),
            )
            // семечки
            repeat(7) {
                // Seeds land within ±0.6·r horizontally and from 0.1·r above to 0.9·r below c,
                // measured at each oval's top-left corner.
                val dx = (rnd.nextFloat() - 0.5f) * r * 1.2f
                val dy = (rnd.nextFloat() - 0.1f) * r
                drawOval(
                    Color(0xFFFFE08A),
                    topLeft = c + Offset(dx, dy),
                    size = androidx.compose.ui.geometry.Size(r * 0.12f, r * 0.18f),
                )
            }
            // зелёная чашечка
            val leaf = Path().apply {
                // The calyx is drawn after the seeds so it covers the top of the berry.
                moveTo(c.x - r * 0.9f, c.y - r * 0.4f)
                lineTo(c.x - r * 0.3f, c.y - r * 0.9f)
                lineTo(c.x, c.y - r * 0.45f)
                lineTo(c.x + r * 0.3f, c.y - r * 0.9f)
                lineTo(c.x + r * 0.9f, c.y - r * 0.4f)
                close()
            }
            drawPath(leaf, Color(0xFF3BA55C))
        }
    }

    // Six berries at fixed fractions of the canvas, each with a radius of 3.5% of the width,
    // turned 0°, 50°, … up to 250°.
    listOf(0.12f to 0.30f, 0.20f to 0.36f, 0.84f to 0.62f, 0.90f to 0.70f, 0.10f to 0.72f, 0.86f to 0.28f).forEachIndexed { i, (fx, fy) ->
        berry(Offset(size.width * fx, size.height * fy), size.width * 0.035f, i * 50f)
    }
    // Тарелки с едой.
    listOf(0.78f to 0.18f, 0.20f to 0.84f).forEach { (fx, fy) ->
        val c = Offset(size.width * fx, size.height * fy)
        // Plate radius is 7.5% of the width. Drawn in order: shadow, white plate, pink rim, food
        // at 0.72·r, then a small gloss spot up and to the left.
        val r = size.width * 0.075f
        drawCircle(Color.Black.copy(alpha = 0.12f), radius = r, center = c + Offset(5f, 7f))
        drawCircle(Color.White, radius = r, center = c)
        drawCircle(Color(0xFFFFB3CF), radius = r, center = c, style = Stroke(width = 4f))
        drawCircle(
            Brush.radialGradient(
                listOf(Color(0xFFD9A066), Color(0xFFA8672E)),
                center = c, radius = r * 0.75f,
            ), radius = r * 0.72f, center = c,
        )
        drawCircle(Color.White.copy(alpha = 0.5f), radius = r * 0.18f, center = c - Offset(r * 0.25f, r * 0.25f))
    }
    // Солнечное пятно.
    drawRect(
        Brush.radialGradient(
            listOf(Color(0x33FFF3B0), Color.Transparent),
            center = Offset(size.width * 0.2f, 0f), radius = size.maxDimension * 0.8f,
        ),
    )
}
