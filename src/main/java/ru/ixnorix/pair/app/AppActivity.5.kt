/*
 * Home-screen helpers that choose which overlay is shown, send locked content to the paywall,
 * resume whatever a safety prompt interrupted, and refresh data when the screen resumes. The
 * helpers share a few pieces of Compose state: overlay (what is visible now), returnOverlay (where
 * closing should lead), pendingOverlay with pendingKey (what to open once homeJointStep or the
 * safety prompt lets it through) and a few flags. The open helpers record pendingKey before
 * calling homeJointStep. That way the safety-answer handler can later read the same key and open
 * the same game or week.
 */
package ru.ixnorix.pair.app

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.widget.Toast
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.Calendar
import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairDate
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.app.ui.EVENING_DECKS
import ru.ixnorix.pair.app.ui.TimeField
import ru.ixnorix.pair.app.ui.partnerName

/**
 * Adds a yearly all-day calendar event for a pair date. The start is midnight today moved forward
 * by DateRules.daysUntil days. For example, at 14:20 with daysUntil returning 3, the start is
 * 00:00 three days from now. Dates of kind "start" get a fixed anniversary title; other dates use
 * their own title.
 */
private fun homeAddPairDateToCalendar(context: Context, date: PairDate) {
    val today = Calendar.getInstance()
    // Works on a clone, so the today passed to daysUntil keeps the real current time while start
    // is zeroed and shifted.
    val start = (today.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_YEAR, DateRules.daysUntil(date, today))
    }
    val intent = Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.timeInMillis)
        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
        .putExtra("rrule", "FREQ=YEARLY")
        .putExtra(CalendarContract.Events.TITLE, if (date.kind == "start") "Годовщина нашей пары" else date.title)
    // startActivity throws when no app handles the insert intent, and runCatching turns that into
    // a toast instead of a crash.
    runCatching { context.startActivity(intent) }.onFailure {
        Toast.makeText(context, "Не нашлось приложения календаря.", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Sets the map as the return target before starting checkout for sku, then shows the paywall.
 */
private fun homeLambda162_0(
    model: AppViewModel,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>,
    sku: String
) {
    homeLambda46(returnOverlay, Overlay.MAP)
    model.together.startMapCheckout(sku)
    homeLambda37(overlay, Overlay.PAYWALL)
}

private fun homeOpenPlay(
    pendingKey: MutableState<String?>,
    model: AppViewModel,
    decks: State<DecksUi>,
    overlay: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    context: Context,
    ordering: State<Boolean>,
    restoring: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    key: String
) {
    // The key is stored first, so a deferred joint step can still resume this game from the safety
    // handler.
    homeLambda55(pendingKey, key)
    homeJointStep(context, ordering, restoring, pendingOverlay, overlay, Overlay.GAME) {
        // Only a game that is found and marked not open goes to the paywall. A missing catalog or
        // unknown key still opens and loads the game.
        val game = homeLambda7(decks).catalog?.games?.find { it.id == key }
        if (game != null && !game.open) {
            homeOpenPaywall(model, overlay, returnOverlay)
            return@homeJointStep
        }
        homeLambda37(overlay, Overlay.GAME)
        model.game.load(key)
    }
}

private fun homeOpenWeek(
    pendingKey: MutableState<String?>,
    model: AppViewModel,
    weeks: State<WeeksUi>,
    overlay: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    context: Context,
    ordering: State<Boolean>,
    restoring: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    key: String
) {
    homeLambda55(pendingKey, key)
    homeJointStep(context, ordering, restoring, pendingOverlay, overlay, Overlay.WEEK) {
        // Same gate as for games. Here the week is opened in the model before the overlay
        // switches.
        val week = homeLambda12(weeks).data?.weeks?.find { it.id == key }
        if (week != null && !week.open) {
            homeOpenPaywall(model, overlay, returnOverlay)
            return@homeJointStep
        }
        model.weeks.open(key)
        homeLambda37(overlay, Overlay.WEEK)
    }
}

/**
 * Sends a key to the right screen. "who" goes to homeOpenGame, and catalog games or one-phone
 * games go to homeOpenPlay. Every other key is treated as a deck, shown at target or on the
 * paywall.
 */
private fun homeOpenDeck(
    model: AppViewModel,
    pendingKey: MutableState<String?>,
    overlay: MutableState<Overlay>,
    context: Context,
    ordering: State<Boolean>,
    restoring: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decks: State<DecksUi>,
    returnOverlay: MutableState<Overlay>,
    together: State<TogetherUi>,
    key: String,
    target: Overlay = Overlay.DECK
) {
    if (key == "who") {
        homeOpenGame(pendingKey, model, overlay, context, ordering, restoring, pendingOverlay)
        return
    }
    val isGame = homeLambda7(decks).catalog?.games?.any { it.id == key } == true
    if (isGame || key in GameFlow.ONE_PHONE_GAMES) {
        homeOpenPlay(pendingKey, model, decks, overlay, returnOverlay, context, ordering, restoring, pendingOverlay, key)
        return
    }
    // Closing a deck returns to the catalog only if the deck was opened from the catalog;
    // otherwise it returns to no overlay.
    homeLambda46(returnOverlay, if (homeLambda36(overlay) == Overlay.CATALOG) Overlay.CATALOG else Overlay.NONE)
    val deck = homeLambda7(decks).catalog?.categories?.flatMap { it.decks }?.find { it.id == key }
    // Decks missing from the catalog fall back to the evening set, which is paid unless together access is open.
    val locked = when {
        // A catalog deck's own open flag takes priority over together access.
        deck != null -> !deck.open
        TogetherRules.open(homeLambda21(together).access) -> false
        else -> EVENING_DECKS.find { it.key == key }?.let { !it.free } ?: false
    }
    // Because of short-circuiting, model.openDeck runs only when the deck is not locked, and a
    // false result also leads to the paywall. For example, an evening deck with free = false and
    // together access closed is locked, so it goes to the paywall without calling openDeck. A key
    // found nowhere is not locked, so openDeck decides.
    homeLambda37(overlay, if (locked || !model.openDeck(key)) Overlay.PAYWALL else target)
}

/**
 * Closes the deck and restores the overlay saved in returnOverlay. If the favorites view is
 * showing, favorites are reloaded so the list stays current.
 */
private fun homeCloseDeck(
    model: AppViewModel,
    showFavorites: MutableState<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    model.closeDeck()
    if (homeLambda48(showFavorites)) model.loadFavorites()
    homeLambda37(overlay, homeLambda45(returnOverlay))
}

/**
 * On every ON_RESUME this refreshes the daily data, forces a dates reload, reloads mood and checks
 * the order. onDispose removes the observer so it does not outlive the effect.
 */
private fun homeLambda175_0(lifecycle: Lifecycle, model: AppViewModel, started: State<Boolean>, scope: DisposableEffectScope): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) { model.refreshDaily(); model.dates.load(true); model.mood.load(homeLambda30(started)); model.together.checkOrder() } }
    lifecycle.addObserver(observer)
    return scope.onDispose { lifecycle.removeObserver(observer) }
}

private fun homeLambda208_0(onOther: () -> Unit, showFavorites: MutableState<Boolean>, overlay: MutableState<Overlay>, it: String) {
    // Only this exact label is handled here; every other value goes to onOther.
    if (it == "★ Избранное") {
        homeLambda49(showFavorites, true)
        homeLambda37(overlay, Overlay.NONE)
    } else onOther()
}

/**
 * Handles the answer to the safety prompt. The answer is recorded and the overlay cleared. On
 * "yes", the overlay saved in pendingOverlay is reopened. GAME falls back to "who" when there is
 * no key, and WEEK does nothing without a key. DATE_CARD reloads dates only when no overview was
 * passed in, and TALK opens with the pending talk and then clears it.
 */
private fun homeLambda216_0(model: AppViewModel, pendingDates: DatesOverview?, afterSafety: () -> Unit, overlay: MutableState<Overlay>, pendingOverlay: MutableState<Overlay>, state: PairState, afterJointSafety: () -> Unit, map: State<MapUi>, accountOverlay: MutableState<Boolean>, ordering: androidx.compose.runtime.State<Boolean>, context: Context, pendingTalk: MutableState<String?>, pendingKey: MutableState<String?>, answer: String) {
    val directDates = pendingDates
    model.answerSafety(answer)
    homeLambda37(overlay, Overlay.NONE)
    if (answer == "yes") when (homeLambda51(pendingOverlay)) {
        Overlay.INVITE -> homeLambda37(overlay, Overlay.INVITE)
        Overlay.GAME -> { homeLambda37(overlay, Overlay.GAME); model.game.load(homeLambda54(pendingKey) ?: "who") }
        Overlay.WEEK -> homeLambda54(pendingKey)?.let { model.weeks.open(it); homeLambda37(overlay, Overlay.WEEK) }
        Overlay.QUIZ -> { homeLambda37(overlay, Overlay.QUIZ); model.quiz.open() }
        Overlay.MAP -> homeOpenMap(state, model, afterJointSafety, map, accountOverlay, overlay, ordering, context, pendingOverlay, false, true)
        Overlay.TEST -> homeOpenTest(state, afterJointSafety, model, map, accountOverlay, overlay, ordering, context, pendingOverlay, false, true)
        Overlay.DATES -> { homeLambda37(overlay, Overlay.DATES); model.dates.load() }
        Overlay.PAIR_DATES -> { homeLambda37(overlay, Overlay.PAIR_DATES); model.dates.load() }
        Overlay.DATE_CARD -> { homeLambda37(overlay, Overlay.DATE_CARD); if (directDates == null) model.dates.load() }
        Overlay.TALK -> { homeLambda37(overlay, Overlay.TALK); model.talk.open(homeLambda89(pendingTalk)); homeLambda90(pendingTalk, null) }
        else -> Unit
    }
    // pendingOverlay is reset only after the when has read it, and this happens whatever the
    // answer was.
    homeLambda52(pendingOverlay, Overlay.NONE)
    // Any answer other than "yes" sends the user to the Today tab and runs afterSafety.
    if (answer != "yes") { model.selectTab(Tab.TODAY); afterSafety() }
}

/**
 * Times are stored as minutes since midnight. 21:30 is saved as 21 * 60 + 30 = 1290, and the
 * picker reopens at 1290 / 60 = 21 and 1290 % 60 = 30 in 24-hour mode. The callback reads settings
 * again, so the copy starts from the latest values.
 */
private fun homeLambda222_0(context: Context, settings: androidx.compose.runtime.State<ReminderSettings>, model: AppViewModel, field: TimeField) {
    val current = when (field) { TimeField.DAILY -> homeLambda32(settings).dailyAt; TimeField.QUIET_FROM -> homeLambda32(settings).quietFrom; TimeField.QUIET_TO -> homeLambda32(settings).quietTo }
    TimePickerDialog(context, { _, hour, minute ->
        val value = hour * 60 + minute
        model.updateReminders(when (field) { TimeField.DAILY -> homeLambda32(settings).copy(dailyAt = value); TimeField.QUIET_FROM -> homeLambda32(settings).copy(quietFrom = value); TimeField.QUIET_TO -> homeLambda32(settings).copy(quietTo = value) })
    }, current / 60, current % 60, true).show()
}

private fun homeLambda225_0(model: AppViewModel, map: androidx.compose.runtime.State<MapUi>, pendingMap: MutableState<Overlay>) {
    // Back goes up one level at a time: it first closes an open domain, then leaves the own view,
    // and only then dismisses the map.
    if (homeLambda9(map).domain != null) model.map.openDomain(null) else if (homeLambda9(map).ownView) model.map.showOwn(false) else homeLambda37(pendingMap, Overlay.NONE)
}

private fun homeLambda231_0(deckOverlay: MutableState<Overlay>, pendingOverlay: MutableState<Overlay>) = homeLambda37(pendingOverlay, homeLambda118(deckOverlay))

private fun homeLambda233_0(model: AppViewModel, dates: androidx.compose.runtime.State<DatesUi>, pendingDates: MutableState<Overlay>) {
    // When loading failed, back retries the load instead of closing the screen.
    if (homeLambda19(dates).error != null) model.dates.load() else homeLambda37(pendingDates, Overlay.NONE)
}

private fun homeLambda234_0(dateCardOverlay: MutableState<Overlay>, pendingOverlay: MutableState<Overlay>) = homeLambda37(pendingOverlay, homeLambda118(dateCardOverlay))

private fun homeLambda235_0(model: AppViewModel, idea: DateIdea) = model.dates.favorite(idea)

private fun homeLambda236_0(state: PairState, inviteOpen: MutableState<Boolean>, dateCardOverlay: MutableState<Overlay>, context: Context, ordering: androidx.compose.runtime.State<Boolean>, restoring: androidx.compose.runtime.State<Boolean>, pendingOverlay: MutableState<Overlay>) {
    val peerDate = state
    // If the partner has joined, the invite flag is cleared and the date-invite screen is shown;
    // otherwise the invite flow runs first.
    if (peerDate.partnerJoined) { homeLambda116(inviteOpen, false); homeLambda37(dateCardOverlay, Overlay.DATE_INVITE) }
    else homeOpenInvite(dateCardOverlay, context, ordering, restoring, pendingOverlay)
}

/**
 * Shows the received-invite screen when one was received, otherwise the date card.
 */
private fun homeLambda238_0(receivedInvite: MutableState<Boolean>, dateCardOverlay: MutableState<Overlay>) = homeLambda37(dateCardOverlay, if (homeLambda115(receivedInvite)) Overlay.DATE_RECEIVED else Overlay.DATE_CARD)

private fun homeLambda241_0(receivedInvite: MutableState<Boolean>, dateCardOverlay: MutableState<Overlay>) = homeLambda37(dateCardOverlay, if (homeLambda115(receivedInvite)) Overlay.DATE_RECEIVED else Overlay.DATE_CARD)

/**
 * When viewing a received invite that has an incoming date, this answers with "other_day" and the
 * new day and note. Otherwise it sends a new invite for the idea, which also happens if the
 * incoming date is missing. Both callbacks close the card and show a toast.
 */
private fun homeLambda243_0(dates: DatesOverview, model: AppViewModel, idea: DateIdea, receivedInvite: MutableState<Boolean>, context: Context, state: PairState, dateCardOverlay: MutableState<Overlay>, it: String, note: String) {
    val incoming = dates.incoming
    if (homeLambda115(receivedInvite) && incoming != null) model.dates.answer(incoming, "other_day", it, note) { homeLambda37(dateCardOverlay, Overlay.NONE); Toast.makeText(context, "Предложили другой день. ${partnerName(state)} ответит, когда сможет.", Toast.LENGTH_LONG).show() }
    else model.dates.invite(idea.id, it, note) { homeLambda37(dateCardOverlay, Overlay.NONE); Toast.makeText(context, "Приглашение отправлено.", Toast.LENGTH_SHORT).show() }
}
