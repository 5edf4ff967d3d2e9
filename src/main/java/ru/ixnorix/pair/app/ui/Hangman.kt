/*
 * Runs a two-player word-guessing game in Jetpack Compose: one partner sets a word, either typed
 * behind dots or drawn at random from a topic, and the other picks letters from an on-screen
 * alphabet. HangmanScreen keeps the whole game in saveable state: the secret word, the guessed
 * letters as one string, the topic and the guesser's index. On every recomposition it derives
 * misses, win and loss from HangmanRules. The miss count drives the scene chosen by look, out of a
 * budget of seven, and for the garland it also drives the heart animations that feltHeart draws.
 * The bottom actions reset that state to return to setup, swapping roles after a finished round,
 * and HangmanArt reuses the garland drawing for a static cover.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sin
import ru.ixnorix.pair.app.RuNames
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairTokens
import ru.ixnorix.pair.ui.theme.montserratFontFamily

/**
 * Shared brown used for the garland wire, the strings the hearts hang on and the underlines
 * beneath word cells, both on the game screen and on the cover.
 */
private val Garland = Color(0xFF9B6B3A)

/** Разноцветное сердечко как фетровая игрушка на гирлянде */
private fun DrawScope.feltHeart(center: Offset, r: Float, color: Color, fall: Float) {
    // fall 0 — сердце на гирлянде; 1 — упало вниз и наклонилось
    val end = Offset(center.x, center.y + (size.height - center.y - r * 1.1f) * fall)
    // Opacity fades as the heart drops, from 1 when hanging to 0.35 when fully fallen, so lost
    // hearts stay faintly visible rather than vanishing.
    val a = 1f - fall * 0.65f
    // The rotation pivots on the moved centre, so a falling heart tilts up to 50 degrees in place;
    // at fall = 0.5 it has moved halfway down and turned 25 degrees.
    withTransform({ rotate(50f * fall, end) }) {
        // The heart outline starts at the bottom tip 0.95r below the centre, curves up the left
        // lobe to the notch 0.35r above the centre, then mirrors down the right lobe back to the
        // tip.
        val h = Path()
        h.moveTo(end.x, end.y + r * 0.95f)
        h.cubicTo(
            end.x - r * 1.5f, end.y + r * 0.05f,
            end.x - r * 0.95f, end.y - r * 1.05f,
            end.x, end.y - r * 0.35f,
        )
        h.cubicTo(
            end.x + r * 0.95f, end.y - r * 1.05f,
            end.x + r * 1.5f, end.y + r * 0.05f,
            end.x, end.y + r * 0.95f,
        )
        h.close()
        // мягкая тень под фигуркой
        drawPath(h, Color(0x33000000).copy(alpha = a * 0.2f))
        // The second gradient stop darkens each channel by a different factor (red 0.78, green
        // 0.7, blue 0.8) while keeping the fading alpha, giving the felt a deeper shade toward one
        // corner.
        val fill = listOf(color.copy(alpha = a), Color(color.red * 0.78f, color.green * 0.7f, color.blue * 0.8f, a))
        // The gradient runs diagonally across the 2r square around the heart, from its top-left to
        // its bottom-right corner, so the shading turns together with the rotated shape.
        drawPath(h, Brush.linearGradient(fill, start = end - Offset(r, r), end = end + Offset(r, r)))
        // A dashed white outline imitates stitching; the dash is 0.2r on and 0.14r off and the
        // width is 0.07r, so the pattern scales with heart size.
        drawPath(
            h, Color.White.copy(alpha = a * 0.8f),
            style = Stroke(width = r * 0.07f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(r * 0.2f, r * 0.14f))),
        )
    }
}

@Composable
fun HangmanScreen(
    pair: PairState,
    onClose: () -> Unit,
    onSafety: () -> Unit,
    // готовая партия: слово, уже названные буквы и тема
    preset: Triple<String, Set<Char>, String>? = null,
    look: HangmanLook = HangmanLook.BRIDGE,
) {
    val haptic = LocalHapticFeedback.current
    // A blank own display name falls back to "Вы"; index 0 is always this user and index 1 the
    // partner, and names and genders are both indexed by the same guesserIdx.
    val names = listOf(pair.displayName.ifBlank { "Вы" }, partnerName(pair))
    val genders = listOf(pair.gender, pair.partnerGender)

    // rememberSaveable lets a round in progress survive configuration changes; an empty secret
    // means the setup step is shown instead of the game.
    var secret by rememberSaveable { mutableStateOf(preset?.first ?: "") }
    var topicName by rememberSaveable { mutableStateOf(preset?.third) }
    // Guessed letters are stored as a plain string, converted from the preset's set, and turned
    // back into a set on each recomposition; the keyboard disables used keys, so appending a
    // letter twice cannot happen from the UI.
    var guessed by rememberSaveable { mutableStateOf(preset?.second?.joinToString("") ?: "") }
    // The guesser's index flips between 0 and 1; the setter is always the other index, 1 -
    // guesserIdx.
    var guesserIdx by rememberSaveable { mutableStateOf(1) } // 1 — отгадывает партнёр
    var input by rememberSaveable { mutableStateOf("") }

    val letters = guessed.toSet()
    // Misses, win and loss are recomputed from the secret and the letter set on every
    // recomposition rather than stored, so resetting secret and guessed is enough to restart.
    val errors = HangmanRules.misses(secret, letters)
    // Both flags are forced false while no word is set, so the setup screen never counts as a
    // finished game.
    val won = secret.isNotEmpty() && HangmanRules.won(secret, letters)
    val lost = secret.isNotEmpty() && HangmanRules.lost(secret, letters)

    // Гирлянду анимируем по числу ошибок — каждая неверная буква роняет сердечко
    val hearts = remember { List(HangmanRules.LIVES) { Animatable(0f) } }
    // Keyed on the error count, the effect reruns only when misses change and walks every heart,
    // animating it toward its target over 700 ms.
    LaunchedEffect(errors) {
        hearts.forEachIndexed { i, a ->
            val t = if (i >= HangmanRules.LIVES - errors) 1f else 0f
            // готовую партию показываем сразу, без анимации
            if (preset != null) a.snapTo(t) else if (a.value != t) a.animateTo(t, tween(700))
        }
    }
    val guesserName = names[guesserIdx]
    val setterName = names[1 - guesserIdx]

    Column(Modifier.fillMaxSize()) {
        FlowBar("Висельница", "Угадайте слово по буквам", Lead.CLOSE, onClose, onSafety)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Setup branch: without a word the setter types one or taps a topic; both paths clear
            // guessed so a new round starts with no letters.
            if (secret.isEmpty()) {
                // --- нет слова: задаёт загадывающий ---
                Text(
                    "Загадывает $setterName, отгадывает $guesserName",
                    color = PairTokens.colors.brandNavy, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(24.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text("Своё слово", color = PairTokens.colors.brandNavy, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "${RuNames.dative(guesserName, genders[guesserIdx])} не подглядывать: слово скрыто точками.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp,
                    )
                    Box(
                        Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(26.dp))
                            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(26.dp))
                            .padding(horizontal = 18.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        if (input.isEmpty()) Text("Слово", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 16.sp)
                        BasicTextField(
                            value = input, onValueChange = { input = it.take(14) },
                            modifier = Modifier.fillMaxWidth().semantics {
                                contentDescription = "Слово для партнёра"
                            },
                            textStyle = TextStyle(color = PairTokens.colors.brandNavy, fontSize = 18.sp, fontFamily = montserratFontFamily),
                            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                        )
                    }
                    // The button is enabled only when the cleaned word has at least 3 characters,
                    // and the cleaned form, not the raw input, becomes the secret.
                    val typed = HangmanRules.clean(input)
                    // Clearing topicName makes the game header name the setter instead of a topic.
                    FilledButton("Загадать", { secret = typed; topicName = null; guessed = "" }, Modifier.fillMaxWidth(), enabled = typed.length >= 3)
                }

                Text("Или случайное слово", color = PairTokens.colors.brandNavy, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // Topics are laid out two per row; with an odd count, the last row's single
                // weighted box stretches to the full width.
                HangmanRules.TOPICS.keys.chunked(2).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { topic ->
                            Box(
                                Modifier.weight(1f).height(56.dp).clip(RoundedCornerShape(20.dp))
                                    .background(Color(0xFFFFF3DC)).border(1.dp, Color(0xFFF2CD95), RoundedCornerShape(20.dp))
                                    .clickable(role = Role.Button) {
                                        // A random word from the tapped topic becomes the secret,
                                        // and the topic name is kept for the header.
                                        secret = HangmanRules.random(topic); topicName = topic; guessed = ""
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(topic, color = PairTokens.colors.brandNavy, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            } else {
                // --- игра: сцена, слово и клавиатура ---
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The colour dot marks who is guessing, using that person's gender and whether
                    // they are this user (index 0).
                    Box(Modifier.size(12.dp).clip(CircleShape).background(personColor(genders[guesserIdx], guesserIdx == 0)))
                    Text(
                        "Отгадывает $guesserName", Modifier.weight(1f),
                        color = PairTokens.colors.brandNavy, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        topicName?.let { "тема: ${it.lowercase()}" } ?: "загадал${if (genders[1 - guesserIdx] == "female") "а" else ""} $setterName",
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
                    )
                }
                // Every scene, the word cells and the keyboard work from this cleaned form of the
                // secret, so hit checks and reveals use the same characters.
                val word = HangmanRules.clean(secret)
                if (look == HangmanLook.GARLAND) {
                    // Классика — гирлянда сердечек, по одному на каждую ошибку.
                    Box(
                        Modifier.fillMaxWidth().height(110.dp).clip(RoundedCornerShape(24.dp))
                            .background(Color(0xFFFFF3DC))
                            .semantics {
                                // The screen-reader text reports hearts left as 7 minus errors,
                                // matching the hearts that have fallen.
                                contentDescription = "Осталось сердечек: ${HangmanRules.LIVES - errors} из 7"
                            },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Canvas(Modifier.fillMaxSize()) {
                            val top = size.height * 0.24f
                            // Seven anchor points span 10% to 90% of the width in equal steps of
                            // 0.8/6; the sine sags the middle one lowest, by 0.16 of the height at
                            // i = 3, while both end points sit at the top line.
                            val pts = (0 until 7).map { i ->
                                Offset(
                                    size.width * (0.1f + 0.8f * i / 6f),
                                    top + sin(i / 6f * Math.PI.toFloat()) * size.height * 0.16f,
                                )
                            }
                            // The wire enters from the left edge slightly above the anchor line,
                            // at 0.7 of it, passes through every anchor and leaves at the right
                            // edge at the same height, so it reads as a hanging string.
                            val wire = Path().apply {
                                moveTo(0f, top * 0.7f)
                                pts.forEach { lineTo(it.x, it.y) }
                                lineTo(size.width, top * 0.7f)
                            }
                            drawPath(wire, Garland, style = Stroke(width = 3f, cap = StrokeCap.Round))
                            pts.forEachIndexed { i, p ->
                                val col = listOf(Color(0xFFFF7FAE), Color(0xFFFFB3C9), Color(0xFFE86A9A))[i % 3]
                                // Each heart hangs on a string 0.12 of the height long; its centre
                                // is 0.26 below the anchor and its radius 0.15 of the height, and
                                // the animated value sets how far it has fallen.
                                drawLine(Garland, p, p + Offset(0f, size.height * 0.12f), strokeWidth = 2f)
                                feltHeart(p + Offset(0f, size.height * 0.26f), size.height * 0.15f, col, hearts[i].value)
                            }
                        }
                    }
                } else {
                    // пол → true / false, неизвестный → null
                    fun female(gender: String?): Boolean? = when (gender) {
                        "female" -> true
                        "male" -> false
                        else -> null
                    }
                    // Progress is the share of distinct letters in the word that have been
                    // guessed; for "МАМА" the set is {М, А}, so guessing М gives 1/2 = 0.5, and an
                    // empty word gives 0 instead of dividing by zero.
                    val progress =
                        if (word.toSet().isEmpty()) 0f else word.toSet().count { it in letters }.toFloat() / word.toSet().size
                    val guesserColor = personColor(genders[guesserIdx], guesserIdx == 0)
                    // The setter's colour call passes whether the setter is index 0, mirroring the
                    // guesser call above it.
                    val setterColor = personColor(genders[1 - guesserIdx], guesserIdx != 0)
                    if (look == HangmanLook.BRIDGE) {
                        // The bridge look uses its own composable with genders mapped to Boolean?;
                        // the other looks draw on a Canvas in the else branch below, all with the
                        // same seven-error budget.
                        BridgeScene(
                            progress,
                            errors,
                            HangmanRules.LIVES,
                            won,
                            lost,
                            female(genders[guesserIdx]),
                            female(genders[1 - guesserIdx]),
                            modifier = Modifier.fillMaxWidth().height(230.dp)
                                .clip(RoundedCornerShape(24.dp))
                                .semantics {
                                    contentDescription =
                                        "Мост построен на ${(progress * 100).toInt()} процентов, " +
                                            "досок в запасе: ${HangmanRules.LIVES - errors} из 7"
                                },
                        )
                    } else Box(
                        Modifier.fillMaxWidth().height(210.dp).clip(RoundedCornerShape(24.dp))
                            .semantics { contentDescription = "Ошибок: $errors из 7" },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Canvas(Modifier.fillMaxSize()) {
                            when (look) {
                                HangmanLook.BRIDGE ->
                                    bridgeScene(progress, errors, HangmanRules.LIVES, won, lost, guesserColor, setterColor)
                                HangmanLook.BALLOON ->
                                    balloonScene(progress, errors, HangmanRules.LIVES, won, lost, guesserColor, setterColor)
                                else -> letterScene(errors, HangmanRules.LIVES, won, lost)
                            }
                        }
                        // в письме слово с точками вместо неотгаданных букв
                        if (look == HangmanLook.LETTER) {
                            // Unrevealed letters become middle dots and the rest are joined with
                            // spaces, so "КОТ" with О guessed reads "· О ·"; once the game is won
                            // or lost, every letter is shown.
                            val masked = word.map { if (it in letters || lost || won) it else '·' }.joinToString(" ")
                            Text(
                                masked,
                                modifier = Modifier.align(Alignment.TopStart)
                                    .padding(start = 40.dp, top = 40.dp).width(200.dp),
                                color = Color(0xFF2B3A6B),
                                fontSize = if (word.length > 9) 16.sp else 20.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
                // ячейки слова
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.Top,
                ) {
                    word.forEach { c ->
                        val revealed = c in letters || lost
                        // Words longer than 10 letters get smaller cells and text so the row fits
                        // on a phone width; the 14-character input cap bounds typed words.
                        val cell = if (word.length > 10) 28.dp else 34.dp
                        androidx.compose.foundation.layout.Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Box(
                                Modifier.width(cell).height(cell + 8.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(
                                        if (revealed) Color.White else Color(0xFFFFF3DC),
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                if (revealed) {
                                    Text(
                                        c.toString(),
                                        color = if (c in letters) navy else Color(0xFFE84C8A),
                                        fontSize = if (word.length > 10) 18.sp else 22.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                            Box(
                                Modifier.width(cell).height(3.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(Garland.copy(alpha = 0.7f)),
                            )
                        }
                    }
                }
                Text(
                    when {
                        // The win message picks the feminine or masculine verb from the guesser's
                        // gender and reports how many misses it took.
                        won -> "$guesserName ${if (genders[guesserIdx] == "female") "угадала" else "угадал"}! Ошибок: $errors"
                        // Each look has its own loss line that names the word; looks without a
                        // listed case fall back to the hearts wording.
                        lost -> when (look) {
                            HangmanLook.BRIDGE -> "Доски кончились, мост не достроен. Слово: $word"
                            HangmanLook.BALLOON -> "Шар приземлился. Слово: $word"
                            HangmanLook.LETTER -> "Свеча догорела. Слово: $word"
                            else -> "Сердечки кончились. Слово: $word"
                        }
                        // Only the bridge look shows a rules hint during play; the others show the
                        // miss count out of 7.
                        look == HangmanLook.BRIDGE ->
                            "Верная буква строит мост, ошибка роняет доску в пропасть"
                        else -> "Ошибок: $errors из 7"
                    },
                    Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                    color = if (won || lost) PairTokens.colors.brandNavy else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = if (won || lost) 20.sp else 14.sp, fontWeight = if (won || lost) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )

                // The keyboard is removed once the round ends, so no more letters can be added to
                // guessed.
                if (!won && !lost) {
                    // The alphabet is split into rows of eight keys.
                    HangmanRules.ALPHABET.chunked(8).forEach { row ->
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                            row.forEach { c ->
                                val used = c in letters
                                // A key is "good" only after it has been used and the cleaned word
                                // contains it; used keys turn green for hits and grey for misses.
                                val good = used && c in word
                                Box(
                                    Modifier.weight(1f).aspectRatio(0.9f).clip(RoundedCornerShape(12.dp))
                                        .background(if (good) Color(0xFFD6F2E3) else if (used) Color(0xFFECEAF4) else Color.White)
                                        .border(1.dp, if (used) Color.Transparent else Color(0xFFF2CD95), RoundedCornerShape(12.dp))
                                        .clickable(enabled = !used, role = Role.Button) {
                                            guessed += c
                                            // Hits and misses give two different haptic patterns,
                                            // so the player can feel the result without looking.
                                            haptic.performHapticFeedback(
                                                if (c in word) HapticFeedbackType.TextHandleMove else HapticFeedbackType.LongPress,
                                            )
                                        }
                                        .semantics {
                                            // Used keys add ", есть" or ", нет" to their spoken
                                            // label, so screen-reader users hear whether the
                                            // letter was in the word.
                                            contentDescription = "Буква $c" + if (used) {
                                                if (good) ", есть" else ", нет"
                                            } else {
                                                ""
                                            }
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        c.toString(),
                                        color = if (used && !good) MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f) else PairTokens.colors.brandNavy,
                                        fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                                    )
                                    // неверная буква зачёркнута
                                    if (used && !good) Canvas(Modifier.fillMaxSize().padding(10.dp)) {
                                        drawLine(
                                            Color(0xFFE84C8A).copy(alpha = 0.7f),
                                            Offset(0f, size.height), Offset(size.width, 0f), strokeWidth = 3f, cap = StrokeCap.Round,
                                        )
                                    }
                                }
                            }
                            // Empty weighted boxes pad a short last row up to eight slots, so its
                            // keys keep the same width as those in full rows.
                            repeat(8 - row.size) { Box(Modifier.weight(1f)) }
                        }
                    }
                }
            }
        }
        // The actions depend on the phase: during setup the players only swap roles; after the
        // round ends they can close or start over with roles swapped; during play "Другое слово"
        // returns to setup with the same roles.
        BottomActions {
            when {
                secret.isEmpty() -> OutlineButton(
                    "Поменяться ролями",
                    { guesserIdx = 1 - guesserIdx },
                    Modifier.weight(1f),
                )
                won || lost -> {
                    OutlineButton("Закрыть", onClose)
                    FilledButton("Поменяться ролями", {
                        // Swapping after a finished round clears the word, the letters and the
                        // typed input, so the new setter starts from an empty field.
                        secret = ""; guessed = ""; input = ""; guesserIdx = 1 - guesserIdx
                    }, Modifier.weight(1f))
                }
                else -> OutlineButton("Другое слово", { secret = ""; guessed = ""; input = "" }, Modifier.weight(1f))
            }
        }
    }
}

/**
 * Обложка Висельницы: гирлянда фетровых сердечек и слово из ячеек.
 */
@Composable
fun HangmanArt(modifier: Modifier = Modifier) {
    // The cover reuses feltHeart with fall 0, so all five hearts hang still; they are sized from
    // the width rather than the height, unlike the game garland.
    val measurer = rememberTextMeasurer()
    val ink = PairTokens.colors.brandNavy
    Canvas(modifier.background(Color(0xFFFFF3DC))) {
        // гирлянда над головами
        val top = size.height * 0.2f
        // Five anchors span 12% to 88% of the width in steps of 0.19 of the width, sagging by at
        // most 0.08 of the height at the middle one, a shallower curve than the game's.
        val pts = (0 until 5).map { i ->
            Offset(
                size.width * (0.12f + 0.76f * i / 4f),
                top + sin(i / 4f * Math.PI.toFloat()) * size.height * 0.08f,
            )
        }
        val wire = Path().apply {
            moveTo(0f, top * 0.7f)
            pts.forEach { lineTo(it.x, it.y) }
            lineTo(size.width, top * 0.7f)
        }
        drawPath(wire, Garland, style = Stroke(width = 4f, cap = StrokeCap.Round))
        val hearts = listOf(Color(0xFFFF7FAE), Color(0xFFFFB3C9), Color(0xFFE86A9A))
        pts.forEachIndexed { i, p ->
            drawLine(Garland, p, p + Offset(0f, size.height * 0.07f), strokeWidth = 3f)
            // Colours cycle through the three pinks by index modulo the list size, so the fourth
            // and fifth hearts repeat the first two.
            feltHeart(p + Offset(0f, size.height * 0.15f), size.width * 0.075f, hearts[i % hearts.size], 0f)
        }
        // слово из ячеек
        val cell = size.width * 0.22f
        val y = size.height * 0.5f
        // Three cells, each 0.22 of the width, are spaced 0.04 of the width apart starting at
        // 0.14, so they sit at 0.14, 0.40 and 0.66 and the last ends at 0.88, lining up with the
        // garland's ends.
        listOf("Л", "", "В").forEachIndexed { i, ch ->
            val x = size.width * 0.14f + i * (cell + size.width * 0.04f)
            // The middle cell gets a warmer fill than the two white ones; each cell is 1.15 times
            // as tall as it is wide.
            drawRoundRect(
                color = if (i == 1) Color(0xFFFBE7C6) else Color.White,
                topLeft = Offset(x, y),
                size = androidx.compose.ui.geometry.Size(cell, cell * 1.15f),
                cornerRadius = CornerRadius(cell * 0.2f),
            )
            if (ch.isNotEmpty()) {
                val t = measurer.measure(
                    AnnotatedString(ch),
                    TextStyle(fontSize = (cell * 0.65f).toSp(), fontWeight = FontWeight.Bold, fontFamily = montserratFontFamily),
                )
                drawText(
                    t, color = ink,
                    topLeft = Offset(x + (cell - t.size.width) / 2f, y + (cell * 1.15f - t.size.height) / 2f),
                )
            }
            // черта под ячейкой
            drawLine(
                Garland.copy(alpha = 0.7f), Offset(x, y + cell * 1.3f), Offset(x + cell, y + cell * 1.3f),
                strokeWidth = 5f, cap = StrokeCap.Round,
            )
        }
    }
}
