/*
 * Dates: the list of date ideas with the invitations, one idea's card, the invitation (day, time,
 * a note), a received invitation, a confirmed date and the pair's own dates. Stateless: each shows
 * DatesUi and reports taps.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import java.util.Calendar
import ru.ixnorix.pair.R
import ru.ixnorix.pair.app.DateRules
import ru.ixnorix.pair.app.DatesUi
import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.PairDate
import ru.ixnorix.pair.app.net.PairState

/** «12.05, 19:00». */
private fun whenText(at: String): String {
    // Calendar.MONTH is zero-based, hence the +1 below. Day and month are zero-padded but the hour
    // is not, so 9:05 on the 12th of May prints "12.05, 9:05".
    val c = DateRules.parse(at)
    return "%02d.%02d, %d:%02d".format(c[Calendar.DAY_OF_MONTH], c[Calendar.MONTH] + 1, c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE])
}

/**
 * Minutes and budget appear only when above zero, home or away always appears, and the
 * subscription tag appears only for closed ideas. For example, 90 minutes, budget 0, at home,
 * closed gives "90 мин · дома · в «Вдвоём»".
 */
private fun ideaLine(idea: DateIdea) = listOfNotNull(
    idea.minutes.takeIf { it > 0 }?.let { "$it мин" },
    idea.budget.takeIf { it > 0 }?.let { "до $it ₽" },
    if (idea.home) "дома" else "вне дома",
    if (idea.open) null else "в «Вдвоём»",
).joinToString(" · ")

/**
 * Returns null when data is not loaded or no idea has that id.
 */
private fun DatesUi.idea(id: String?) = data?.ideas?.firstOrNull { it.id == id }

/**
 * Searches incoming, then outgoing, then upcoming, and returns the first invite whose id matches.
 */
private fun DatesUi.invite(id: String?) = data?.let { d -> (listOfNotNull(d.incoming, d.outgoing) + d.upcoming).firstOrNull { it.id == id } }

@Composable
private fun IdeaCover(idea: DateIdea) {
    val context = LocalContext.current
    // getIdentifier returns 0 for an unknown name, which falls back to date_01. The lookup is
    // remembered per cover name so it does not run on every recomposition.
    val res = remember(idea.cover) {
        context.resources.getIdentifier(idea.cover, "drawable", context.packageName).takeIf { it != 0 } ?: R.drawable.date_01
    }
    Image(painterResource(res), null, Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(24.dp)), contentScale = ContentScale.Crop)
}

@Composable
internal fun DatesScreen(
    ui: DatesUi, onIdea: (String) -> Unit, onFavorite: (DateIdea) -> Unit, onInvite: (DateInvite) -> Unit,
    onPairDates: () -> Unit, onPaywall: () -> Unit, onRetry: () -> Unit, onBack: () -> Unit, onSafety: () -> Unit,
) {
    val data = ui.data
    OverlayPage("Свидания", null, Lead.BACK, onBack, onSafety) {
        if (data == null) {
            // Before data arrives, the loading text shows only when there is no error; both cases
            // offer onRetry.
            StateBlock(ui.error, if (ui.error == null) "Загружаем свидания…" else "", onAction = onRetry)
            return@OverlayPage
        }
        ui.notice?.let { PageNotice(it) }
        // The incoming, outgoing and upcoming entries all hand their invite to onInvite. When an
        // idea is missing from the list, its title falls back to a generic word.
        data.incoming?.let { CheckChoice("Вас пригласили: ${ui.idea(it.ideaId)?.title ?: "свидание"}", whenText(it.at), destructive = false, enabled = true) { onInvite(it) } }
        data.outgoing?.let { CheckChoice("Вы пригласили: ${ui.idea(it.ideaId)?.title ?: "свидание"}", "${whenText(it.at)} · ждём ответа", destructive = false, enabled = true) { onInvite(it) } }
        data.upcoming.forEach { CheckChoice("Свидание: ${ui.idea(it.ideaId)?.title ?: "вдвоём"}", whenText(it.at), destructive = false, enabled = true) { onInvite(it) } }
        // The week's idea appears only when its id resolves to an idea in the list.
        ui.idea(data.weekIdea)?.let { SectionHead("Идея недели", null, {}, 0.dp); CheckChoice(it.title, ideaLine(it), destructive = false, enabled = true) { onIdea(it.id) } }
        SectionHead("Все идеи", null, {}, 0.dp)
        data.ideas.forEach { idea ->
            CheckChoice(idea.title, ideaLine(idea), destructive = false, enabled = true) { onIdea(idea.id) }
            LinkButton(if (idea.favorite) "★ В избранном" else "☆ В избранное", { onFavorite(idea) })
        }
        // The paywall button appears only when the subscription is closed and at least one idea is
        // closed.
        if (!data.togetherOpen && data.ideas.any { !it.open }) OutlineButton("Все идеи — в «Вдвоём»", onPaywall, Modifier.fillMaxWidth())
        OutlineButton("Даты пары", onPairDates, Modifier.fillMaxWidth())
    }
}

@Composable
internal fun DateCardScreen(
    ui: DatesUi, ideaId: String?, onInvite: () -> Unit, onFavorite: (DateIdea) -> Unit, onPaywall: () -> Unit,
    onBack: () -> Unit, onSafety: () -> Unit,
) {
    val idea = ui.idea(ideaId)
    if (idea == null) {
        // A missing idea gets a loading or error block without a retry action.
        OverlayPage("Свидание", null, Lead.BACK, onBack, onSafety) { StateBlock(ui.error, if (ui.error == null) "Загружаем идею…" else "") }
        return
    }
    // sent is set only when the outgoing invite belongs to this idea, so another idea's pending
    // invite does not change this card.
    val sent = ui.data?.outgoing?.takeIf { it.ideaId == idea.id }
    // An open idea offers the invite, relabelled when one is already sent; a closed idea leads to
    // the paywall.
    OverlayPage("Свидание", null, Lead.BACK, onBack, onSafety, bottom = {
        if (idea.open) FilledButton(if (sent != null) "Пригласить на другое время" else "Пригласить на свидание", onInvite, Modifier.fillMaxWidth())
        else FilledButton("Открыть в «Вдвоём»", onPaywall, Modifier.fillMaxWidth())
    }) {
        IdeaCover(idea)
        PageTitle(idea.title)
        PageBody(ideaLine(idea))
        // Steps are numbered from 1.
        idea.steps.forEachIndexed { i, step -> PageBody("${i + 1}. $step") }
        sent?.let { PageValue("Приглашение отправлено", "${whenText(it.at)} · ждём ответа") }
        LinkButton(if (idea.favorite) "★ В избранном" else "☆ В избранное", { onFavorite(idea) })
        ui.notice?.let { PageNotice(it) }
    }
}

@Composable
internal fun DateInviteScreen(
    ui: DatesUi, ideaId: String?, pair: PairState, otherDay: Boolean, onPickTime: (Int, (Int) -> Unit) -> Unit,
    onSend: (DateIdea, String, String) -> Unit, onBack: () -> Unit, onSafety: () -> Unit,
) {
    // The explicit ideaId wins. Only in other-day mode does the screen fall back to the idea of
    // the current incoming invite; takeIf applies to that fallback alone.
    val idea = ui.idea(ideaId) ?: ui.idea(ui.data?.incoming?.ideaId).takeIf { otherDay }
    // day indexes into days and starts at 1, tomorrow. minutes starts at 19 × 60 = 1140, shown as
    // 19:00.
    var day by remember { mutableIntStateOf(1) }
    var minutes by remember { mutableIntStateOf(19 * 60) }
    var note by remember { mutableStateOf("") }
    // Seven calendars, today plus 0 to 6 days, are built once when the screen is first composed.
    // Only their date fields are used below.
    val days = remember { (0..6).map { n -> Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, n) } } }
    OverlayPage(if (otherDay) "Другой день" else "Приглашение", idea?.title, Lead.BACK, onBack, onSafety, bottom = {
        FilledButton(
            if (ui.busy) "Отправляем…" else if (otherDay) "Предложить" else "Пригласить",
            {
                val c = days[day]
                // Builds a local "yyyy-MM-ddTHH:mm" string with no seconds or zone; minutes of
                // 1170 give the time part "T19:30".
                val at = "%04d-%02d-%02dT%02d:%02d".format(c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH], minutes / 60, minutes % 60)
                // Nothing is sent when idea is null; the enabled flag below also blocks that case.
                idea?.let { onSend(it, at, note) }
            },
            Modifier.fillMaxWidth(), enabled = idea != null && !ui.busy,
        )
    }) {
        PageTitle(if (otherDay) "Когда вам удобно?" else "Когда встретитесь? ${partnerName(pair)} получит приглашение")
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            days.forEachIndexed { i, c ->
                val label = when (i) { 0 -> "Сегодня"; 1 -> "Завтра"; else -> "%02d.%02d".format(c[Calendar.DAY_OF_MONTH], c[Calendar.MONTH] + 1) }
                // The selected day is drawn filled and the rest outlined; tapping only changes the
                // local index.
                if (i == day) FilledButton(label, { day = i }) else OutlineButton(label, { day = i })
            }
        }
        // onPickTime receives the current minutes and a callback that stores the value the user
        // picks.
        OutlineButton("Время: %d:%02d".format(minutes / 60, minutes % 60), { onPickTime(minutes) { minutes = it } }, Modifier.fillMaxWidth())
        PageField(note, { note = it }, "Пара слов партнёру")
        ui.notice?.let { PageNotice(it) }
    }
}

@Composable
internal fun DateReceivedScreen(
    ui: DatesUi, inviteId: String?, pair: PairState, onYes: (DateInvite) -> Unit, onNotNow: (DateInvite) -> Unit,
    onOtherDay: () -> Unit, onClose: () -> Unit, onSafety: () -> Unit,
) {
    // If no invite matches the id, the current incoming invite is used.
    val invite = ui.invite(inviteId) ?: ui.data?.incoming
    OverlayPage("Приглашение на свидание", null, Lead.CLOSE, onClose, onSafety, bottom = {
        if (invite != null && invite.status == "sent") {
            FilledButton("Да, иду", { onYes(invite) }, Modifier.fillMaxWidth(), enabled = !ui.busy)
            OutlineButton("Другой день", onOtherDay, Modifier.fillMaxWidth(), enabled = !ui.busy)
            OutlineButton("Не сейчас", { onNotNow(invite) }, Modifier.fillMaxWidth(), enabled = !ui.busy)
        }
    }) {
        if (invite == null) {
            // With no invite, the bottom area is empty, because its condition also needs a
            // non-null invite.
            PageBody("Приглашение уже неактуально.")
            return@OverlayPage
        }
        val idea = ui.idea(invite.ideaId)
        idea?.let { IdeaCover(it) }
        PageTitle("${partnerName(pair)} зовёт вас на свидание")
        PageValue(idea?.title ?: "Свидание", whenText(invite.at))
        invite.note?.let { PageBody("«$it»") }
        idea?.let { PageBody(ideaLine(it)) }
        ui.notice?.let { PageNotice(it) }
    }
}

@Composable
internal fun DateConfirmedScreen(
    ui: DatesUi, inviteId: String?, pair: PairState, reminderOn: Boolean, onReminder: (DateInvite, Boolean) -> Unit,
    onCalendar: (DateInvite, DateIdea?) -> Unit, onClose: () -> Unit, onSafety: () -> Unit,
) {
    // The invite just confirmed in the state takes precedence over a lookup by id.
    val invite = ui.confirmedInvite ?: ui.invite(inviteId)
    OverlayPage("Свидание назначено", null, Lead.CLOSE, onClose, onSafety, bottom = {
        FilledButton("Готово", onClose, Modifier.fillMaxWidth())
    }) {
        if (invite == null) {
            PageBody("Свидание не найдено.")
            return@OverlayPage
        }
        val idea = ui.idea(invite.ideaId)
        PageTitle("Вы и ${partnerName(pair)} идёте на свидание")
        PageValue(idea?.title ?: "Свидание", whenText(invite.at))
        // The switch reports both the invite and the new value, so the caller knows which date to
        // remind about.
        PageSwitch("Напомнить накануне", null, reminderOn) { onReminder(invite, it) }
        OutlineButton("Добавить в календарь", { onCalendar(invite, idea) }, Modifier.fillMaxWidth())
    }
}

@Composable
internal fun PairDatesScreen(
    ui: DatesUi, pair: PairState, addingCustom: Boolean, editing: PairDate?,
    onAddStart: () -> Unit, onAddCustom: () -> Unit, onCancelCustom: () -> Unit,
    onSaveCustom: (String, String, Int, Int, Int?) -> Unit, onEdit: (PairDate) -> Unit,
    onCalendar: (PairDate) -> Unit, onRemindWeek: (Boolean) -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit, editActions: @Composable (PairDate) -> Unit,
) {
    val data = ui.data
    OverlayPage("Даты пары", null, Lead.CLOSE, onClose, onSafety) {
        if (data == null) {
            StateBlock(ui.error, if (ui.error == null) "Загружаем даты…" else "")
            return@OverlayPage
        }
        ui.notice?.let { PageNotice(it) }
        // Today is read on each composition and passed to DateRules for the countdown and
        // anniversary.
        val today = Calendar.getInstance()
        // The prompt for the pair's start day appears only while no date of kind "start" exists.
        if (data.dates.none { it.kind == "start" }) {
            CheckChoice("Когда вы вместе?", "Укажите день, с которого вы пара", destructive = false, enabled = !ui.busy, onTap = onAddStart)
        }
        data.dates.forEach { date ->
            val until = DateRules.daysUntil(date, today)
            // The years suffix is added only when DateRules finds a next anniversary.
            val years = DateRules.nextAnniversary(date, today)?.let { " · ${DateRules.years(it)}" }.orEmpty()
            CheckChoice(
                date.title,
                "${"%02d.%02d".format(date.day, date.month)}${date.year?.let { ".$it" }.orEmpty()} · ${if (until == 0) "сегодня" else DateRules.inDays(until)}$years",
                destructive = false, enabled = !ui.busy,
            ) { onEdit(date) }
            // The date being edited gets the caller's editActions in place of its calendar link.
            if (editing?.id == date.id) editActions(date)
            else LinkButton("В календарь", { onCalendar(date) })
        }
        if (addingCustom) {
            // These fields are remembered inside the if, so closing and reopening the form starts
            // them empty again.
            var title by remember { mutableStateOf("") }
            var day by remember { mutableStateOf("") }
            var month by remember { mutableStateOf("") }
            var year by remember { mutableStateOf("") }
            PageField(title, { title = it }, "Название", singleLine = true)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                androidx.compose.foundation.layout.Box(Modifier.weight(1f)) { PageField(day, { day = it }, "День", singleLine = true) }
                androidx.compose.foundation.layout.Box(Modifier.weight(1f)) { PageField(month, { month = it }, "Месяц", singleLine = true) }
                androidx.compose.foundation.layout.Box(Modifier.weight(1f)) { PageField(year, { year = it }, "Год", singleLine = true) }
            }
            val d = day.trim().toIntOrNull()
            val m = month.trim().toIntOrNull()
            // The force-unwraps run only from an enabled button, and enabling requires d in 1..31
            // and m in 1..12, so both are non-null there. A non-numeric year becomes null and is
            // treated as no year.
            FilledButton("Сохранить", { onSaveCustom("custom", title.trim(), d!!, m!!, year.trim().toIntOrNull()) }, Modifier.fillMaxWidth(),
                enabled = !ui.busy && title.isNotBlank() && d in 1..31 && m in 1..12)
            OutlineButton("Отмена", onCancelCustom, Modifier.fillMaxWidth())
        } else OutlineButton("Добавить дату", onAddCustom, Modifier.fillMaxWidth(), enabled = !ui.busy)
        // The subtitle depends on whether the subscription is open; the toggle is reported either
        // way.
        PageSwitch("Напоминать за неделю", if (data.togetherOpen) "В 10:00 за семь дней до даты" else "Напоминания о датах — в «Вдвоём»", data.remindWeek) { onRemindWeek(it) }
    }
}
