/*
 * Routes the app's pair features (test, map, talk, game, quiz, date ideas, invites, paywall) to
 * overlays and applies the same gate to each. Every opener that passes through jointStep may end
 * in one of three ways. It can show a toast because the app is in personal mode. It can park the
 * requested overlay in the pending state and show the safety screen instead. Or it can run its own
 * action, which sets the overlay and asks the matching AppViewModel section to load. The remaining
 * helpers open system time, date and calendar screens and hand the picked values back through
 * callbacks.
 */
package ru.ixnorix.pair.app

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.Calendar
import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairState

/**
 * Targets here cannot be reached until safety is confirmed; any other target passed to jointStep
 * only has to pass the personal-mode check.
 */
private val SAFETY_FIRST = setOf(
    Overlay.TEST,
    Overlay.MAP,
    Overlay.SHADE,
    Overlay.TALK
)

/**
 * Совместный шаг: в личном режиме - только тост; если безопасность не пройдена и
 * [target] из SAFETY_FIRST - сначала экран безопасности, [target] откладывается.
 */
private fun jointStep(
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
    overlayState: MutableState<Overlay>,
    target: Overlay,
    proceed: () -> Unit,
) {
    // Personal mode is checked first, so in personal mode even a safety-gated target only gets the
    // toast and nothing is left pending.
    when {
        isPersonalMode(personalModeState) -> {
            Toast.makeText(
                context,
                "В личном режиме совместные шаги скрыты. Вернуть - в «Безопасности».",
                Toast.LENGTH_LONG
            ).show()
        }
        // The target is stored as pending before SAFETY_B1 is shown, so the requested screen is
        // kept rather than lost while safety is confirmed.
        !isSafetyConfirmed(safetyState) && target in SAFETY_FIRST -> {
            setPendingOverlay(pendingOverlayState, target)
            setOverlay(overlayState, Overlay.SAFETY_B1)
        }
        else -> proceed()
    }
}

private fun openInvite(
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    // INVITE is not in SAFETY_FIRST, so only personal mode can block it.
    jointStep(
        context,
        personalModeState,
        safetyState,
        pendingOverlayState,
        overlayState,
        Overlay.INVITE
    ) {
        setOverlay(overlayState, Overlay.INVITE)
    }
}

/**
 * Тест. [autoStart] - сразу начать после загрузки; [skipGate] - без проверки
 * личного режима и безопасности.
 */
private fun openTest(
    detailed: PairState,
    onClaimed: () -> Unit,
    viewModel: AppViewModel,
    personalModeState: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlayState: MutableState<Overlay>,
    safetyState: State<Boolean>,
    context: Context,
    pendingOverlayState: MutableState<Overlay>,
    autoStart: Boolean,
    skipGate: Boolean = false,
) {
    // Свой тест уже отправлен.
    if (detailed.detailed?.selfSubmitted == true) {
        // This check runs before the purchase and gate checks, so a submitted test always goes to
        // onClaimed, even in personal mode.
        onClaimed()
        return
    }
    // Тест партнёра требует покупки - сразу к оплате.
    if (detailed.partnerTestRequiresPurchase && !isPersonalMode(personalModeState)) {
        // NONE is recorded as the return target, so closing this paywall does not reopen the test.
        setReturnOverlay(returnOverlay, Overlay.NONE)
        viewModel.together.startMapCheckoutFromCatalog()
        setOverlay(overlayState, Overlay.PAYWALL)
        return
    }
    // jointStep is called with an empty action, because with TEST in SAFETY_FIRST every case
    // reaching it ends in the toast or the safety screen. skipGate lets a caller bypass this after
    // the gate has already been passed.
    if (!skipGate && (isPersonalMode(personalModeState) || !isSafetyConfirmed(safetyState))) {
        jointStep(
            context,
            personalModeState,
            safetyState,
            pendingOverlayState,
            overlayState,
            Overlay.TEST
        ) { }
        return
    }
    setOverlay(overlayState, Overlay.TEST)
    // With autoStart false, onLoaded is null and the test only loads without starting.
    viewModel.test.load(onLoaded = if (autoStart) ({ viewModel.test.start() }) else null)
}

/** Ставит тест на паузу и закрывает окно; ответы сохранены. */
private fun saveAnswersAndPause(
    viewModel: AppViewModel,
    context: Context,
    overlayState: MutableState<Overlay>,
) {
    // The pause is issued before the overlay is cleared, so answers are saved before the window
    // closes.
    viewModel.test.pause()
    setOverlay(overlayState, Overlay.NONE)
    Toast.makeText(
        context,
        "Ответы сохранены. Продолжите, когда будет удобно.",
        Toast.LENGTH_SHORT
    ).show()
}

/**
 * Карта. [toShade] - открыть SHADE вместо карты; [skipGate] - без проверки
 * личного режима и безопасности.
 */
private fun openMap(
    detailed: PairState,
    viewModel: AppViewModel,
    onClaimed: () -> Unit,
    personalModeState: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlayState: MutableState<Overlay>,
    safetyState: State<Boolean>,
    context: Context,
    pendingOverlayState: MutableState<Overlay>,
    toShade: Boolean = false,
    skipGate: Boolean = false,
) {
    // Карта - только после своего отправленного теста, иначе сначала тест.
    if (detailed.detailed?.selfSubmitted == true) {
        // This is the same gate as in openTest, with MAP stored as pending. The pending overlay is
        // always MAP, even when toShade was asked for.
        if (!skipGate && (isPersonalMode(personalModeState) || !isSafetyConfirmed(safetyState))) {
            jointStep(
                context,
                personalModeState,
                safetyState,
                pendingOverlayState,
                overlayState,
                Overlay.MAP
            ) { }
            return
        }
        // The map data loads for both SHADE and MAP, so the shade view uses the same map.load
        // call.
        setOverlay(overlayState, if (toShade) Overlay.SHADE else Overlay.MAP)
        viewModel.map.load()
        return
    }
    // With no submitted test, the request becomes a test opening with autoStart false, and
    // skipGate is forwarded unchanged.
    openTest(
        detailed, onClaimed, viewModel, personalModeState, returnOverlay, overlayState,
        safetyState, context, pendingOverlayState, false, skipGate
    )
}

private fun openTalk(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingTalkThreadState: MutableState<String?>,
    context: Context,
    pendingOverlayState: MutableState<Overlay>,
    threadId: String? = null,
) {
    // Возврат к карте - только если поговорить открыли из карты.
    setMapReturnOverlay(
        returnOverlay,
        if (overlayState.value == Overlay.MAP) Overlay.MAP else Overlay.NONE
    )
    // Через гейт: тема запоминается до прохождения безопасности.
    if (isPersonalMode(personalModeState) || !isSafetyConfirmed(safetyState)) {
        // The thread id is stored only on the blocked path, so the thread requested here is kept
        // for after the safety screen. On the open path it goes straight to talk.open instead.
        setTalkThreadId(pendingTalkThreadState, threadId)
        jointStep(
            context, personalModeState, safetyState, pendingOverlayState, overlayState,
            Overlay.TALK
        ) { }
        return
    }
    // The return target is set above before the gate, so it reflects the overlay that was current
    // when the talk was requested.
    setOverlay(overlayState, Overlay.TALK)
    viewModel.talk.open(threadId)
}

private fun openGame(
    setGameIdState: MutableState<String?>,
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    // The game id is cleared before the gate, so it is reset even when the toast blocks the game.
    setGameId(setGameIdState, null)
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.GAME
    ) {
        setOverlay(overlayState, Overlay.GAME)
        viewModel.game.load()
    }
}

private fun openQuiz(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.QUIZ
    ) {
        setOverlay(overlayState, Overlay.QUIZ)
        viewModel.quiz.open()
    }
}

/** Экран оплаты; возврат - на текущее окно (если это не сама оплата). */
private fun openPaywall(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
) {
    // If the paywall is already showing, the return target becomes NONE, so the paywall never
    // returns to itself.
    val current = overlayState.value.takeUnless { it == Overlay.PAYWALL }
    setReturnOverlay(returnOverlay, current ?: Overlay.NONE)
    viewModel.together.load()
    setOverlay(overlayState, Overlay.PAYWALL)
}

/**
 * Карточка идеи свидания. [ideaId] null - взять предложенную на неделю (или первую
 * открытую). Закрытая идея ведёт к оплате.
 */
private fun openDateIdea(
    datesState: DatesOverview?,
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    datesReturnOverlay: MutableState<Overlay>,
    dateIdeaIdState: MutableState<String?>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
    ideaId: String?,
) {
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.DATE_CARD
    ) {
        // The id is chosen in order: the explicit ideaId, then the week's idea, then the first
        // open idea. For example, with ideaId and weekIdea both null and ideas [closed A, open B],
        // B is chosen. If everything is null, target stays null.
        val target = ideaId ?: datesState?.weekIdea ?: datesState?.ideas?.firstOrNull { it.open }?.id
        // Закрытая идея - сразу к оплате.
        val idea = datesState?.ideas?.firstOrNull { it.id == target }
        // When datesState is null, the open check is skipped and the card opens with whatever
        // target was found, and the data is loaded below.
        if (datesState != null && idea != null && !idea.open) {
            openPaywall(viewModel, overlayState, returnOverlay)
            return@jointStep
        }
        // The return target is DATES only when the card was opened from the dates list; otherwise
        // it is NONE.
        setDatesReturnOverlay(
            datesReturnOverlay,
            if (overlayState.value == Overlay.DATES) Overlay.DATES else Overlay.NONE
        )
        setDateIdeaId(dateIdeaIdState, target)
        setOverlay(overlayState, Overlay.DATE_CARD)
        // The load is requested only when no overview is held yet; an existing overview is reused.
        if (datesState == null) viewModel.dates.load()
    }
}

private fun openDates(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.DATES
    ) {
        setOverlay(overlayState, Overlay.DATES)
        viewModel.dates.load()
    }
}

/** Совместные свидания пары, через гейт. */
private fun openPairDates(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    // PAIR_DATES is not in SAFETY_FIRST, so only personal mode can block it.
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.PAIR_DATES
    ) {
        setOverlay(overlayState, Overlay.PAIR_DATES)
        viewModel.dates.load()
    }
}

/** Открывает приглашение - карточка, полученное или подтверждённое свидание, по статусу. */
private fun openDateInvite(
    dateInviteIdState: MutableState<String?>,
    dateIdeaIdState: MutableState<String?>,
    overlayState: MutableState<Overlay>,
    invite: DateInvite,
) {
    setDateInviteId(dateInviteIdState, invite.id)
    setDateIdeaId(dateIdeaIdState, invite.ideaId)
    setOverlay(
        overlayState,
        when {
            // An invite with status "sent" shows as received only when it came from the partner.
            // An "accepted" invite shows as confirmed whoever sent it. Every other status,
            // including one's own sent invite, opens the idea card.
            invite.status == "sent" && !invite.fromMe -> Overlay.DATE_RECEIVED
            invite.status == "accepted" -> Overlay.DATE_CONFIRMED
            else -> Overlay.DATE_CARD
        }
    )
}

/** Час + минута → минуты суток (8:00 = 480). */
private fun pickTime(context: Context, minutes: Int, onPicked: (Int) -> Unit) {
    // The initial value is split back into hours and minutes, and the dialog uses a 24-hour clock.
    // For example, 510 opens at 8:30, and picking 9:15 returns 9*60+15 = 555.
    TimePickerDialog(
        context,
        { _, hour, minute -> onPicked(hour * 60 + minute) },
        minutes / 60, minutes % 60, true
    ).show()
}

/** Дата - не позже сегодняшней. */
private fun pickDate(context: Context, current: Calendar, onPicked: (Calendar) -> Unit) {
    // clear() zeroes the time fields, so the returned Calendar is midnight of the picked day. The
    // month is passed through as the zero-based value that both DatePicker and Calendar use.
    DatePickerDialog(
        context,
        android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
        { _, y, m, d -> onPicked(Calendar.getInstance().apply { clear(); set(y, m, d) }) },
        current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)
    ).apply { datePicker.maxDate = System.currentTimeMillis() }.show()
}

/** Открывает приложение календаря с заполненным событием. Если приложения нет - тост. */
private fun addToCalendar(context: Context, invite: DateInvite, idea: DateIdea?) {
    // DateRules.parse turns invite.at into the event start in epoch milliseconds.
    val start = DateRules.parse(invite.at).timeInMillis
    // The end time is the start plus the idea's minutes, or 120 when there is no idea. For
    // example, idea = null gives start + 120 × 60,000 = start + 7,200,000 ms. A missing idea also
    // gives the title "Свидание: вдвоём".
    val intent = Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, start + (idea?.minutes ?: 120) * 60_000L)
        .putExtra(CalendarContract.Events.TITLE, "Свидание: ${idea?.title ?: "вдвоём"}")
    // If startActivity throws, the failure is caught and shown as a toast instead of crashing.
    runCatching { context.startActivity(intent) }
        .onFailure { Toast.makeText(context, "Не нашлось приложения календаря.", Toast.LENGTH_SHORT).show() }
}
