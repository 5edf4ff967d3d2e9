/*
 * Renders two full-screen flows in Compose: a card game played by passing one phone, and a
 * seven-day week for couples. Both screens start with FlowBar. While their UI model has nothing to
 * show, they fall back to StateBlock. Otherwise they fill a scrolling middle column and finish
 * with BottomActions, whose buttons depend on the current state. The game keeps its own position
 * and shuffle seed in saved state and passes only close, retry, safety and paywall actions upward.
 * The week screen holds no state: it sends every mark or restart back through callbacks and
 * redraws from the next WeeksUi, using weekCover and WeekDots as helpers.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random
import ru.ixnorix.pair.R
import ru.ixnorix.pair.app.GameUi
import ru.ixnorix.pair.app.WeekRules
import ru.ixnorix.pair.app.WeeksUi
import ru.ixnorix.pair.app.net.WeekView
import ru.ixnorix.pair.ui.theme.app.PairTokens

/**
 * Picks the two gradient stops for the card background by deck key; any key other than "truths" or
 * "phrase", including an unknown one, gets the third pair.
 */
private fun gameColors(deck: String): List<Color> = when (deck) {
    "truths" -> listOf(Color(0xFFE6DDFF), Color(0xFFB9A7F5))
    "phrase" -> listOf(Color(0xFFFFD1E4), Color(0xFFFF9FCB))
    else -> listOf(Color(0xFFD3F5E4), Color(0xFF8EE3B5))
}

/**
 * Steps through a shuffled deck with a single index: below zero shows ui.how as rules, 0 up to the
 * card count shows that card, and anything at or past the count shows the end state. With three
 * cards, index -1 reads the rules, 0 reads "card 1 of 3", 2 reads the last card and 3 shows the
 * end. startIndex and startSeed let a caller open mid-game in a known order; at their defaults the
 * game opens on the rules with a random seed.
 */
@Composable
fun OnePhoneGameScreen(
    ui: GameUi,
    onClose: () -> Unit,
    onSafety: () -> Unit,
    onRetry: () -> Unit,
    onPaywall: () -> Unit,
    startIndex: Int = -1,
    startSeed: Int? = null
) {
    // A negative index shows the rules before the first card
    var index by rememberSaveable(ui.deck) { mutableIntStateOf(startIndex) }
    // The seed is saved alongside the index and keyed on the deck, so rotation or process
    // recreation keeps the same card order, while switching to another deck draws a new seed and
    // resets the index to startIndex.
    var seed by rememberSaveable(ui.deck) { mutableIntStateOf(startSeed ?: Random.nextInt()) }
    // Seeding Random makes the shuffle deterministic: the same cards and seed always give the same
    // order, and the shuffle reruns only when ui.cards or the seed change.
    val cards = remember(ui.cards, seed) { ui.cards.shuffled(Random(seed)) }
    val total = cards.size

    Column(Modifier.fillMaxSize()) {
        // A null or blank title falls back to the generic game label.
        FlowBar(
            title = ui.title?.takeIf { it.isNotBlank() } ?: "Игра",
            subtitle = "Игра · один телефон · счёта нет",
            leading = Lead.CLOSE,
            onLead = onClose,
            onSafety = onSafety
        )
        // An empty deck covers both loading and being locked; nothing below renders, so index is
        // never used against an empty list.
        if (total == 0) {
            // A locked deck offers the paywall instead of a retry, with no loading text since
            // there is nothing to wait for.
            if (ui.locked)
                StateBlock(
                    error = ui.error,
                    loadingText = "",
                    actionText = "Открыть «Вдвоём»",
                    onAction = onPaywall
                )
            else
                StateBlock(error = ui.error, loadingText = "Загружаем игру…", onAction = onRetry)
            // Column is inline, so this returns from the whole screen, leaving only the bar above.
            return
        }

        // Phase, body, footnote and buttons all branch on the same three index ranges, so a new
        // range has to be handled in each of them.
        val phase = when {
            index < 0 -> "КАК ИГРАТЬ"
            index >= total -> "ИГРА"
            else -> "КАРТОЧКА ${index + 1} ИЗ $total"
        }
        val body = when {
            // A deck without rules text shows an empty card here rather than failing.
            index < 0 -> ui.how.orEmpty()
            index >= total -> "Карточки закончились"
            else -> cards[index].text
        }
        // The hint under each card depends on the deck; any deck other than "truths" or "choose"
        // gets the guessing hint.
        val mechanic = when (ui.deck) {
            "truths" -> "Сначала рассказывает один, потом другой."
            "choose" -> "Не совпало? Это самое интересное - расскажите почему."
            else -> "Угадали? Если нет - пусть ответ расскажет больше."
        }

        // Takes the height left between the bar and the buttons and scrolls, so long card text
        // never pushes the actions off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The minimum height keeps the card the same size for short texts; SpaceBetween pins
            // the phase label to the top and the hint to the bottom.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 300.dp)
                    .clip(RoundedCornerShape(32.dp))
                    .background(Brush.linearGradient(gameColors(ui.deck)))
                    .padding(22.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    phase,
                    color = navy.copy(alpha = 0.7f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.6.sp
                )
                // Marked as a heading so screen readers can jump straight to the text; rules use a
                // smaller size than cards because they are usually longer.
                Text(
                    body,
                    modifier = Modifier
                        .padding(vertical = 24.dp)
                        .semantics { heading() },
                    color = navy,
                    fontSize = if (index < 0) 22.sp else 30.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = if (index < 0) 30.sp else 36.sp
                )
                // The footnote follows the same three states: a no-score note on the rules, a
                // replay note at the end, and the deck hint on each card.
                Text(
                    if (index < 0) "Счёта нет, ответы не сохраняются - только разговор."
                    else if (index >= total) "Можно начать сначала - карточки лягут в другом порядке."
                    else mechanic,
                    color = navy.copy(alpha = 0.72f),
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            }
        }

        BottomActions {
            when {
                // Starting jumps from the rules straight to the first card.
                index < 0 -> FilledButton(
                    "Начать",
                    { index = 0 },
                    Modifier.weight(1f)
                )
                index >= total -> {
                    OutlineButton("Закрыть", onClose)
                    // Replaying sets index back to 0, skipping the rules, and draws a new seed
                    // so the same cards come in another order.
                    FilledButton(
                        "Сыграть ещё раз",
                        { index = 0; seed = Random.nextInt() },
                        Modifier.weight(1f)
                    )
                }
                else -> {
                    // Skip and Next both advance by one; after the last card index equals total,
                    // which selects the end state.
                    OutlineButton("Пропустить", { index += 1 })
                    FilledButton(
                        "Следующая",
                        { index += 1 },
                        Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Resolves a week's cover to a drawable resource id by looking up the name that WeekRules.cover
 * derives from the id. The lookup is remembered per name, so it runs once rather than on every
 * recomposition.
 */
@Composable
fun weekCover(id: String): Int {
    val context = LocalContext.current
    val name = WeekRules.cover(id)
    // Falls back to the default cover when no drawable has that name
    return remember(name) {
        context.resources.getIdentifier(name, "drawable", context.packageName).takeIf { it != 0 }
            ?: R.drawable.cover_light
    }
}

/**
 * Draws exactly seven circles, one per day number, whatever the length of view.days; a missing
 * entry is drawn like an unmarked day. The day equal to view.current is drawn larger and with a
 * ring.
 */
@Composable
private fun WeekDots(view: WeekView) {
    // The row carries the same progress text as the bar subtitle, giving screen readers one
    // summary of the week.
    Row(
        modifier = Modifier.semantics { contentDescription = WeekRules.progress(view) },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (n in 1..7) {
            // days is indexed from zero while day numbers start at 1, so day n reads entry n-1;
            // getOrNull keeps a short list from throwing.
            val mark = view.days.getOrNull(n - 1)?.mark
            val current = view.current == n
            Box(
                modifier = Modifier
                    .size(if (current) 30.dp else 24.dp)
                    .clip(CircleShape)
                    .background(
                        when (mark) {
                            "done" -> Color(0xFFFF8A5B)
                            "skip" -> Color(0xFFFFD3BF)
                            else -> MaterialTheme.colorScheme.surfaceContainerHigh
                        }
                    )
                    .then(
                        if (current) Modifier.border(3.dp, Color(0xFFFF5A9F), CircleShape)
                        else Modifier
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A done day shows a check instead of its number; a skipped or open day keeps its
                // number, dimmed when skipped.
                if (mark == "done")
                    MockIconImage(MockIcon.CHECK, Color.White, size = 16.dp)
                else
                    Text(
                        "$n",
                        color = if (mark == "skip") navy.copy(alpha = 0.7f)
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
            }
        }
    }
}

/**
 * Renders one week from ui.shown and reports actions upward: onMark gets the current day number
 * with true for done or false for skip, and onRestart restarts a finished week. It keeps no state,
 * so every change appears only after the caller supplies a new WeeksUi.
 */
@Composable
fun WeekScreen(
    ui: WeeksUi,
    onBack: () -> Unit,
    onSafety: () -> Unit,
    onMark: (Int, Boolean) -> Unit,
    onRestart: () -> Unit,
    onPaywall: () -> Unit
) {
    val shown = ui.shown
    Column(Modifier.fillMaxSize()) {
        // Before a week is loaded, the bar shows a default title and the week length.
        FlowBar(
            title = shown?.title ?: "Неделя вдвоём",
            subtitle = shown?.let { WeekRules.progress(it) } ?: "7 дней",
            leading = Lead.BACK,
            onLead = onBack,
            onSafety = onSafety
        )
        // Only the error or the loading text is shown here; Column is inline, so the return exits
        // the whole screen.
        if (shown == null) {
            StateBlock(error = ui.error, loadingText = "Загружаем неделю…")
            return
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Image(
                painter = painterResource(weekCover(shown.id)),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .clip(RoundedCornerShape(28.dp)),
                contentScale = ContentScale.Crop
            )
            Text(
                shown.sub,
                color = PairTokens.colors.brandNavy,
                fontSize = 16.sp,
                lineHeight = 22.sp
            )
            // A closed week shows only the cover, subtitle and subscription note; progress and
            // marking are hidden, and the bottom bar offers only the paywall.
            if (!shown.open) {
                Text(
                    "Эта неделя открывается с подпиской «Вдвоём». «Неделя благодарности» - бесплатно.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 15.sp,
                    lineHeight = 21.sp
                )
            } else {
                WeekDots(shown)
                // current is a 1-based day number; today is null when the week has no current day
                // or that day lies outside days, and that null selects the finished view below.
                val today = shown.current?.let { shown.days.getOrNull(it - 1) }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(28.dp))
                        .background(
                            Brush.linearGradient(listOf(Color(0xFFFFE6DA), Color(0xFFFFD3BF)))
                        )
                        .padding(22.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The finished view shows the week's closing text, or nothing if final is
                    // null.
                    if (today == null) {
                        Text(
                            "НЕДЕЛЯ ПРОЙДЕНА",
                            color = navy.copy(alpha = 0.7f),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.6.sp
                        )
                        Text(
                            shown.final.orEmpty(),
                            modifier = Modifier.semantics { heading() },
                            color = navy,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 27.sp
                        )
                    } else {
                        Text(
                            "ДЕНЬ ${today.day} ИЗ 7",
                            color = navy.copy(alpha = 0.7f),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.6.sp
                        )
                        Text(
                            today.title,
                            modifier = Modifier.semantics { heading() },
                            color = navy,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 30.sp
                        )
                        Text(
                            today.text,
                            color = navy,
                            fontSize = 17.sp,
                            lineHeight = 24.sp
                        )
                        // wait still shows today's task but says it opens later; the bottom bar
                        // then offers only a way back instead of marking.
                        if (shown.wait) {
                            Text(
                                "Этот день откроется завтра. Ничего не сгорает - возвращайтесь, когда удобно.",
                                color = navy.copy(alpha = 0.72f),
                                fontSize = 14.sp,
                                lineHeight = 20.sp
                            )
                        }
                    }
                }
                Text(
                    "Отмечать может любой из вас - партнёр увидит то же. День можно пропустить.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
                // Lists only days that already have a mark, in the order of days; only done days
                // get a check, while skipped ones show just number and title.
                shown.days
                    .filter { it.mark != null }
                    .forEach { day ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Text(
                                "${day.day}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                day.title,
                                modifier = Modifier.weight(1f),
                                color = PairTokens.colors.brandNavy,
                                fontSize = 15.sp
                            )
                            if (day.mark == "done")
                                MockIconImage(
                                    MockIcon.CHECK,
                                    Color(0xFFFF8A5B),
                                    size = 20.dp
                                )
                        }
                    }
                // A notice from the last action appears in the error color under the list, and
                // only for open weeks.
                ui.notice?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                }
            }
        }
        BottomActions {
            // Copied to a local val so the smart cast from the null check below holds inside the
            // mark callbacks, which need a non-null Int.
            val current = shown.current
            when {
                // Branch order matters: a closed week always shows the paywall even if it has a
                // current day, and a finished week is checked before wait.
                !shown.open -> FilledButton(
                    "Открыть «Вдвоём»",
                    onPaywall,
                    Modifier.weight(1f)
                )
                current == null -> {
                    OutlineButton("Закрыть", onBack)
                    // Restart is disabled while ui.busy is set, as are both mark buttons below.
                    FilledButton(
                        "Пройти ещё раз",
                        onRestart,
                        Modifier.weight(1f),
                        enabled = !ui.busy
                    )
                }
                shown.wait ->
                    FilledButton(
                        "Хорошо, до завтра",
                        onBack,
                        Modifier.weight(1f)
                    )
                else -> {
                    // Skip and Done send the same day number and differ only in the flag.
                    OutlineButton(
                        "Пропустить",
                        { onMark(current, false) },
                        enabled = !ui.busy
                    )
                    FilledButton(
                        "Готово",
                        { onMark(current, true) },
                        Modifier.weight(1f),
                        enabled = !ui.busy
                    )
                }
            }
        }
    }
}
