/*
 * Overlay screens of the daily question: the question itself (answer, reaction, note, draft),
 * the archive of earlier days, «Думаю о вас», the partner invite, the safety question before joint
 * steps and the notification settings. Stateless: each shows what its state holds and reports taps.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import ru.ixnorix.pair.app.DailyUi
import ru.ixnorix.pair.app.ReminderSettings
import ru.ixnorix.pair.app.net.DailyDay
import ru.ixnorix.pair.app.net.PairState

/** Реакции на ответ партнёра. */
private val REACTIONS = listOf("❤️", "🤗", "😂", "🤔", "👍")

/** Ответ как текст: шкала — «4 из 5», остальное — как есть. */
private fun shown(answer: JsonPrimitive?): String? = answer?.let { a ->
    if (!a.isString && a.intOrNull != null) "${a.intOrNull} из 5" else a.content
}

@Composable
internal fun QuestionScreen(ui: DailyUi, pair: PairState, actions: QuestionActions) {
    // When the day is not loaded yet, the page shows only a state block: the server error if there
    // is one, otherwise the offline message, otherwise null, which leaves StateBlock showing the
    // loading text.
    val day = ui.day
    if (day == null) {
        OverlayPage("Вопрос дня", null, Lead.CLOSE, actions.onClose, actions.onSafety) {
            StateBlock(ui.error ?: if (ui.offline) "Нет соединения. Вопрос появится, когда вернётся сеть." else null, "Загружаем вопрос…")
        }
        return
    }
    // The partner's display name is computed once here and used in every line about the partner
    // below.
    val name = partnerName(pair)
    // The answer spec's type decides the kind of input drawn further down: choice buttons, a 1–5
    // scale or a free-text field.
    val spec = day.question.answer
    // The subtitle is the count of days together followed by one of the three noun forms passed to
    // RuText.plural, chosen by that count.
    OverlayPage(
        "Вопрос дня", "${day.daysTogether} ${RuText.plural(day.daysTogether, "день", "дня", "дней")} вместе",
        Lead.CLOSE, actions.onClose, actions.onSafety,
    ) {
        PageTitle(day.question.text)
        // The input is hidden as soon as an answer is pending locally, even before the server
        // reports me.answered. A second tap therefore cannot queue a second answer while the first
        // is still on its way.
        if (!day.me.answered && ui.pendingAnswer == null) {
            // Choice options are sent as string primitives and scale values as numeric primitives;
            // shown() later relies on this difference. Any type other than choice or scale falls
            // through to free text.
            when (spec.type) {
                "choice" -> spec.options.forEach { option ->
                    CheckChoice(option, "", destructive = false, enabled = !ui.sending) { actions.onAnswer(JsonPrimitive(option)) }
                }
                "scale" -> {
                    // Every scale button gets weight 1f, so the five buttons split the row width
                    // equally.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        (1..5).forEach { n ->
                            OutlineButton("$n", { actions.onAnswer(JsonPrimitive(n)) }, Modifier.weight(1f), enabled = !ui.sending)
                        }
                    }
                    // When the spec leaves minLabel or maxLabel null, the hint falls back to the
                    // built-in defaults.
                    PageBody("1 — ${spec.minLabel ?: "совсем нет"}, 5 — ${spec.maxLabel ?: "очень"}")
                }
                else -> {
                    // The draft is kept for the day (saveDraft) until the answer is sent.
                    PageField(ui.draft, actions.onDraft, "Ваш ответ")
                    // The button is disabled while a send is in flight or the draft is blank. The
                    // draft is trimmed before sending, so "  да " goes out as "да".
                    FilledButton(
                        if (ui.sending) "Отправляем…" else "Ответить",
                        { actions.onAnswer(JsonPrimitive(ui.draft.trim())) },
                        Modifier.fillMaxWidth(), enabled = !ui.sending && ui.draft.isNotBlank(),
                    )
                }
            }
        } else {
            // The server's answer wins over the pending one. shown() turns a numeric 4 into "4 из
            // 5", but the string "4" stays "4" because it is a string primitive. If both are null,
            // the generic saved text is shown.
            PageValue("Ваш ответ", shown(day.me.answer ?: ui.pendingAnswer) ?: "Ответ сохранён")
        }
        // ui.pending marks an answer that is queued on the phone because there is no network.
        if (ui.pending) PageBody("Нет сети: ответ сохранён на телефоне и отправится, когда она появится.")
        ui.error?.let { PageNotice(it) }
        val partner = day.partner
        // Branch order matters. The null or not-joined case comes first, so partner is non-null in
        // the later branches. revealed is checked before answered, so a revealed day always shows
        // both answers.
        when {
            partner == null || !pair.partnerJoined -> {
                PageBody("$name ещё не в паре. Пригласите — и отвечайте вдвоём.")
                OutlineButton("Пригласить партнёра", actions.onInvite, Modifier.fillMaxWidth())
            }
            day.revealed -> {
                PageValue("Ответ: $name", shown(partner.answer) ?: "—")
                // When the partner's note is null, the built string ends in a space, and trim()
                // drops it.
                partner.reaction?.reaction?.let { PageBody("$name: $it ${partner.reaction.note.orEmpty()}".trim()) }
                // Reactions and notes are offered only after both answers are revealed.
                QuestionReaction(day, actions)
            }
            partner.answered -> PageBody("$name уже ответил(а). Ответьте — и откроются оба ответа.")
            else -> PageBody("$name ещё не ответил(а). Ответы откроются, когда ответите оба.")
        }
        // The archive link is shown whenever a day is loaded, whatever the answer state.
        LinkButton("Прошлые вопросы", actions.onArchive)
    }
}

/** Реакция и записка к ответу партнёра — после того как открылись оба ответа. */
@Composable
private fun QuestionReaction(day: DailyDay, actions: QuestionActions) {
    // Your own current reaction is drawn as a filled button and the others as outlined ones.
    // Tapping any of them, including the current one, calls onReact with that emoji.
    val mine = day.me.reaction
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        REACTIONS.forEach { r ->
            if (r == mine?.reaction) FilledButton(r, { actions.onReact(r) }, Modifier.weight(1f))
            else OutlineButton(r, { actions.onReact(r) }, Modifier.weight(1f))
        }
    }
    // The note state is keyed by day.day, so it resets to the saved note when the day changes.
    // Within the same day it keeps local edits across recompositions, and a newer mine.note from
    // the server does not overwrite them.
    var note by remember(day.day) { mutableStateOf(mine?.note.orEmpty()) }
    PageField(note, { note = it }, "Пара слов к ответу")
    // The note is sent untrimmed; the button is disabled only while the note is blank.
    OutlineButton("Отправить записку", { actions.onNote(note) }, Modifier.fillMaxWidth(), enabled = note.isNotBlank())
}

@Composable
internal fun ArchiveScreen(ui: DailyUi, pair: PairState, onBack: () -> Unit, onSafety: () -> Unit) {
    // The archive subtitle appears only when archiveDays is known, with its noun form picked by
    // that number.
    val name = partnerName(pair)
    OverlayPage(
        "Прошлые вопросы", ui.archiveDays?.let { "За последние $it ${RuText.plural(it, "день", "дня", "дней")}" },
        Lead.BACK, onBack, onSafety,
    ) {
        // The empty-state text and the loop are independent; with an empty list the loop simply
        // draws nothing.
        if (ui.archive.isEmpty()) PageBody("Здесь появятся вопросы, на которые вы ответили.")
        ui.archive.forEach { day ->
            Text(shortDay(day.day), color = navy, fontSize = 13.sp)
            PageTitle(day.question.text)
            PageValue("Ваш ответ", shown(day.me.answer) ?: "Без ответа")
            // A partner entry is skipped when partner is null. If the partner answered but the
            // answer is still hidden, the text says it opens after your answer; otherwise it shows
            // "Без ответа".
            day.partner?.let { PageValue("Ответ: $name", shown(it.answer) ?: if (it.answered) "Откроется после вашего ответа" else "Без ответа") }
        }
    }
}

@Composable
internal fun ThinkScreen(
    ui: DailyUi, pair: PairState, onSend: () -> Unit, onMuted: (Boolean) -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    val thoughts = ui.day?.thoughts
    // left is null until thoughts load. It is clamped at 0, so a limit of 3 with 4 sent gives 0,
    // not -1.
    val left = thoughts?.let { (it.limit - it.sentToday).coerceAtLeast(0) }
    // Sending needs a joined partner and left not equal to 0. A null left, meaning nothing is
    // loaded yet, does not disable the button.
    OverlayPage("Думаю о вас", null, Lead.CLOSE, onClose, onSafety, bottom = {
        FilledButton("Отправить «Думаю о вас»", onSend, Modifier.fillMaxWidth(), enabled = pair.partnerJoined && left != 0)
    }) {
        PageTitle("${partnerName(pair)} узнает, что вы думаете о нём или о ней")
        PageBody("Без слов и без ответа — просто знак внимания.")
        // The remaining-count line is hidden while left is null. When left is above 0 it shows the
        // count with its noun form; at 0 it shows the daily-limit text.
        if (left != null) PageBody(if (left > 0) "Сегодня можно отправить ещё $left ${RuText.plural(left, "раз", "раза", "раз")}." else "На сегодня всё: до трёх раз в день.")
        if (!pair.partnerJoined) PageBody("Отправить можно, когда партнёр присоединится.")
        // The received counter appears only when at least one unseen thought has arrived.
        thoughts?.takeIf { it.receivedUnseen > 0 }?.let {
            PageValue("Вам", "${partnerName(pair)} думает о вас: ${it.receivedUnseen} ${RuText.plural(it.receivedUnseen, "раз", "раза", "раз")}")
        }
        ui.error?.let { PageNotice(it) }
        if (ui.offline) PageNotice("Нет соединения. Попробуйте ещё раз, когда появится сеть.")
        // The switch reads as on only when muted is exactly true, so a null thoughts object shows
        // it off.
        PageSwitch("Не присылать мне «Думаю о вас»", null, thoughts?.muted == true, onMuted)
    }
}

@Composable
internal fun InviteScreen(
    pair: PairState, onShare: () -> Unit, onCopy: () -> Unit, onPaywall: () -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    // The invite is locked only when it requires a purchase and has not been unlocked.
    val locked = pair.inviteRequiresPurchase && !pair.inviteUnlocked
    // The bottom area has three cases: an already joined pair gets a closing button, a locked
    // invite leads to the paywall, and otherwise the user can share or copy the code.
    OverlayPage("Пригласить партнёра", null, Lead.CLOSE, onClose, onSafety, bottom = {
        if (pair.partnerJoined) FilledButton("Понятно", onClose, Modifier.fillMaxWidth())
        else if (locked) FilledButton("Открыть «Вдвоём»", onPaywall, Modifier.fillMaxWidth())
        else {
            FilledButton("Поделиться приглашением", onShare, Modifier.fillMaxWidth())
            OutlineButton("Скопировать код", onCopy, Modifier.fillMaxWidth())
        }
    }) {
        if (pair.partnerJoined) {
            PageTitle("Вы уже вдвоём")
            PageBody("${partnerName(pair)} в вашей паре.")
            // Returning early from the content lambda keeps a joined pair from seeing invite text
            // or the code.
            return@OverlayPage
        }
        PageTitle("Отвечайте на вопросы вдвоём")
        PageBody("Отправьте партнёру ссылку или код: после входа он или она окажется в вашей паре.")
        if (locked) PageBody("Приглашение в эту пару открывается с подпиской «Вдвоём».")
        else pair.pairCode?.let { PageValue("Код приглашения", it) }
        // The expiry line is shown even when the invite is locked.
        pair.inviteExpiresAt?.let { PageBody("Код действует до ${shortDay(it)}.") }
    }
}

@Composable
internal fun SafetyQuestionScreen(onAnswer: (String) -> Unit, onClose: () -> Unit, onSafety: () -> Unit) {
    // The answer is reported as "yes", "unsure" or "no". Only the "no" choice is drawn as
    // destructive. Crisis actions always follow the choices.
    OverlayPage("Перед совместным шагом", "Только на этом устройстве", Lead.CLOSE, onClose, onSafety) {
        PageTitle("Можете ли вы спокойно делиться ответами с партнёром, не опасаясь реакции?")
        PageBody("Ответ никуда не отправляется. От него зависит, покажем ли мы совместные шаги.")
        CheckChoice("Да", "Откроем совместные шаги.", destructive = false, enabled = true) { onAnswer("yes") }
        CheckChoice("Сомневаюсь", "Включим личный режим: совместные шаги скрыты, вернуть можно в «Безопасности».", destructive = false, enabled = true) { onAnswer("unsure") }
        CheckChoice("Нет, опасаюсь реакции", "Включим личный режим. Партнёр ничего не узнает.", destructive = true, enabled = true) { onAnswer("no") }
        CrisisActions()
    }
}

/** Минуты суток как «20:00». */
private fun clock(minutes: Int) = "%d:%02d".format(minutes / 60, minutes % 60)

@Composable
internal fun NotificationsScreen(
    settings: ReminderSettings, thoughtsMuted: Boolean, onTime: (TimeField) -> Unit,
    onPartnerAnswered: (Boolean) -> Unit, onThoughtsMuted: (Boolean) -> Unit,
    onClose: () -> Unit, onSafety: () -> Unit,
) {
    OverlayPage("Уведомления", null, Lead.CLOSE, onClose, onSafety) {
        PageTitle("Когда напоминать")
        // clock() splits minutes of the day into unpadded hours and padded minutes: 1230 gives
        // "20:30" and 545 gives "9:05". Each row reports which TimeField to edit.
        CheckChoice("Вопрос дня", "Напомним в ${clock(settings.dailyAt)}", destructive = false, enabled = true) { onTime(TimeField.DAILY) }
        CheckChoice("Тихие часы с", clock(settings.quietFrom), destructive = false, enabled = true) { onTime(TimeField.QUIET_FROM) }
        CheckChoice("Тихие часы до", clock(settings.quietTo), destructive = false, enabled = true) { onTime(TimeField.QUIET_TO) }
        PageBody("В тихие часы уведомления не приходят.")
        PageSwitch("Партнёр ответил", "Сообщать, когда партнёр ответил на вопрос дня", settings.partnerAnswered, onPartnerAnswered)
        // The switch shows the inverse of the mute flag and inverts it back, so turning it off
        // calls onThoughtsMuted(true).
        PageSwitch("«Думаю о вас»", "Сообщать, когда партнёр думает о вас", !thoughtsMuted) { onThoughtsMuted(!it) }
    }
}
