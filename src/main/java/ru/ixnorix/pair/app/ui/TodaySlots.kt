/*
 * The small cards of the Today tab that the home slots adapt: today's mood, the date invite, the
 * hint to answer the question, the days-together chip with its week marks, the remembered
 * dismissals of the Continue band and the evening decks shown when the catalog has not loaded.
 */
package ru.ixnorix.pair.app.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import ru.ixnorix.pair.R
import ru.ixnorix.pair.app.DateRules
import ru.ixnorix.pair.app.MoodRules
import ru.ixnorix.pair.app.PairMilestones
import ru.ixnorix.pair.app.net.DailyDay
import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.MoodOverview
import ru.ixnorix.pair.app.net.PairDate
import ru.ixnorix.pair.app.net.PairState

/** Вечерние колоды: показываются, пока каталог не загружен; платные открываются с «Вдвоём». */
val EVENING_DECKS = listOf(
    DeckTile("light", R.drawable.cover_light, "Лёгкие вопросы", 30, "1", free = true),
    DeckTile("home", R.drawable.cover_home, "Наш дом", 30, "1", free = true),
    DeckTile("dreams", R.drawable.cover_dreams, "Мечты", 30, "2", free = false),
    DeckTile("childhood", R.drawable.cover_childhood, "Детство", 30, "2", free = false),
    DeckTile("deep", R.drawable.cover_deep, "Глубже", 30, "3", free = false),
)

/** Смахнутые карточки «Продолжить», запомненные на телефоне. */
class ContinueDismissals(context: Context) {
    private val prefs = context.getSharedPreferences("pair_app_settings", Context.MODE_PRIVATE)

    fun read(): Set<String> = prefs.getStringSet("continue_dismissed", emptySet()).orEmpty()

    /** Добавляет отметку и возвращает весь набор. */
    fun add(mark: String): Set<String> = (read() + mark).also { prefs.edit().putStringSet("continue_dismissed", it).apply() }
}

/** Отметки текущей недели (пн–вс): день, когда ответили вдвоём, и сегодняшний. */
fun weekMarks(archive: List<DailyDay>, day: DailyDay?, today: Calendar): List<WeekMark> {
    val both = (archive + listOfNotNull(day)).filter { it.me.answered && it.partner?.answered == true }.map { it.day }.toSet()
    val monday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -((get(Calendar.DAY_OF_WEEK) + 5) % 7)) }
    return (0 until 7).map { i ->
        val d = (monday.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, i) }
        val iso = "%04d-%02d-%02d".format(d[Calendar.YEAR], d[Calendar.MONTH] + 1, d[Calendar.DAY_OF_MONTH])
        WeekMark(DateRules.WEEKDAYS_SHORT[d[Calendar.DAY_OF_WEEK] - 1], iso in both, DateRules.daysBetween(today, d) == 0)
    }
}

@Composable
private fun SlotCard(tint: Color, onClick: (() -> Unit)?, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(RoundedCornerShape(24.dp)).background(tint)
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { content() }
}

/** Дни вместе; по нажатию — путь до ближайшей отметки или отметки недели. */
@Composable
fun DaysChip(date: PairDate, today: Calendar, open: Boolean, marks: List<WeekMark>?, onToggle: () -> Unit) {
    val way = PairMilestones.way(date, today)
    SlotCard(MaterialTheme.colorScheme.surfaceContainerLowest, onToggle) {
        Text(
            way?.let { "${it.daysTogether} ${RuText.plural(it.daysTogether, "день", "дня", "дней")} вместе" }
                ?: "${DateRules.dayMonth(date.day, date.month)} - ${DateRules.inDays(DateRules.daysUntil(date, today))}",
            color = navy, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
        )
        if (open && marks != null) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                marks.forEach { m ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(if (m.done) "●" else "○", color = if (m.today) MaterialTheme.colorScheme.primary else navy)
                        Text(m.label, fontSize = 12.sp, color = Muted)
                    }
                }
            }
            ComposableSingletonsTabScreens.repliedText()
        } else if (open && way != null) {
            Text("До «${way.next.label}» - ${DateRules.inDays(way.daysLeft)}", color = Muted, fontSize = 14.sp)
            LinearProgressIndicator(progress = { way.progress }, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** Настроение сегодня; [inset] - дополнительный отступ снизу. */
@Composable
fun MoodTodayCard(pair: PairState, overview: MoodOverview?, inset: Dp, onRefresh: () -> Unit) {
    val mine = MoodRules.of(overview?.today?.state)
    SlotCard(Color(mine?.tint ?: 0xFFC3EDD4), onRefresh) {
        Text("Настроение", color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(
            if (mine == null) "Как вы сегодня? ${partnerName(pair)} увидит, если вы поделитесь."
            else "Сегодня: ${mine.label}" + (overview?.today?.word?.let { " · $it" } ?: ""),
            color = Ink, fontSize = 14.sp, modifier = Modifier.padding(bottom = inset),
        )
    }
}

/** Приглашение на свидание: пришедшее или ближайшее подтверждённое. */
@Composable
fun DateTodayCard(pair: PairState, overview: DatesOverview, onOpenInvite: (DateInvite) -> Unit) {
    val invite = overview.incoming ?: overview.upcoming.firstOrNull() ?: return
    val idea = overview.ideas.firstOrNull { it.id == invite.ideaId }
    SlotCard(Color(0xFFFF9FCB), { onOpenInvite(invite) }) {
        Text(
            if (invite.status == "sent" && !invite.fromMe) "${partnerName(pair)} зовёт на свидание" else "Свидание",
            color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
        )
        Text("${idea?.title ?: "Вдвоём"} · ${RuText.dayMonth(invite.at) ?: invite.at}", color = Ink, fontSize = 14.sp)
    }
}

/** Подсказка ответить на вопрос дня. */
@Composable
fun TodayHintBubble(name: String, gender: String?, partnerAnswered: Boolean, onOpen: () -> Unit, onDismiss: () -> Unit) {
    SlotCard(MaterialTheme.colorScheme.primaryContainer, onOpen) {
        Text(
            if (partnerAnswered) "$name уже ${if (gender == "female") "ответила" else "ответил"} - ответьте, чтобы увидеть ответ"
            else "Ответьте на вопрос дня - $name увидит ваш ответ, когда ответит сам${if (gender == "female") "а" else ""}",
            color = navy, fontSize = 15.sp,
        )
        LinkButton("Понятно", onDismiss)
    }
}
