/*
 * Private event handlers that the home composables hand to sheets, screens and buttons. Most of
 * them write a shared MutableState<Overlay> that picks which sheet or screen is shown, with NONE
 * meaning the home screen, and some also call the dates, game, weeks and together parts of
 * AppViewModel. Every paywall entry point passes both backOverlay and overlay to homeOpenPaywall.
 * Checkout exits then either restore overlay from backOverlay or jump to the catalog or the
 * profile tab. Session-only flags for reminders, editing, adding dates and seen decks live in
 * their own MutableState values.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.util.Calendar
import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.DeckContent
import ru.ixnorix.pair.app.net.PairDate
import ru.ixnorix.pair.app.ui.Article
import ru.ixnorix.pair.app.ui.DaysChip
import ru.ixnorix.pair.app.ui.DaysStrip
import ru.ixnorix.pair.app.ui.LinkButton
import ru.ixnorix.pair.app.ui.QuizActions
import ru.ixnorix.pair.app.ui.TalkActions
import ru.ixnorix.pair.app.ui.weekMarks

private fun dismissSheet(state: MutableState<Overlay>) {
    setOverlay(state, Overlay.NONE)
}

private fun dismissInviteSheet(state: MutableState<Overlay>) {
    setOverlay(state, Overlay.NONE)
}

private fun acceptInvite(model: AppViewModel, invite: DateInvite) {
    // Only answers "yes"; unlike postponeInvite, it does not clear the overlay itself.
    model.dates.answer(invite, "yes")
}

private fun openInviteIdea(
    invite: DateInvite,
    reminderId: MutableState<String?>,
    reminderVisible: MutableState<Boolean>,
    overlay: MutableState<Overlay>
) {
    // All three writes happen in one click handler, so the next recomposition sees the idea id,
    // the visible reminder and DATE_INVITE together.
    setReminderId(reminderId, invite.ideaId)
    setReminderVisible(reminderVisible, true)
    setOverlay(overlay, Overlay.DATE_INVITE)
}

private fun postponeInvite(model: AppViewModel, invite: DateInvite, confirmed: MutableState<Overlay>) {
    // The sheet stays open until dates.answer runs this callback.
    model.dates.answer(invite, "not_now") {
        setOverlay(confirmed, Overlay.NONE)
    }
}

private fun dismissConfirmation(model: AppViewModel, confirmed: MutableState<Overlay>) {
    // Records with the date model that the confirmation was shown, then hides it;
    // dismissConfirmedDate repeats the same two steps in the same order.
    model.dates.confirmedShown()
    setOverlay(confirmed, Overlay.NONE)
}

private fun isReminderOn(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setReminderOn(state: MutableState<Boolean>, on: Boolean) {
    state.value = on
}

private fun toggleDateReminder(
    model: AppViewModel,
    invite: DateInvite,
    reminderOn: MutableState<Boolean>,
    on: Boolean
) {
    // The local switch flips at once, then the model gets the invite id, its time and the new
    // value.
    setReminderOn(reminderOn, on)
    model.setDateReminder(invite.id, invite.at, on)
}

private fun dismissConfirmedDate(model: AppViewModel, confirmed: MutableState<Overlay>) {
    model.dates.confirmedShown()
    setOverlay(confirmed, Overlay.NONE)
}

private fun onAddInviteToCalendar(invite: DateInvite, idea: DateIdea, context: Context) {
    homeAddToCalendar(context, invite, idea)
}

private fun dismissConfirmedSheet(confirmed: MutableState<Overlay>) {
    setOverlay(confirmed, Overlay.NONE)
}

private fun openArticle(
    openedArticle: MutableState<Article?>,
    overlay: MutableState<Overlay>,
    article: Article
) {
    setOpenedArticle(openedArticle, article)
    setOverlay(overlay, Overlay.ARTICLE)
}

private fun dismissLibrary(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun closeArticle(animateLibraryOpen: MutableState<Boolean>, overlay: MutableState<Overlay>) {
    // Назад в библиотеку, если она была открыта, иначе — на главную.
    setOverlay(
        overlay,
        if (isAnimateLibraryOpen(animateLibraryOpen)) Overlay.LIBRARY else Overlay.NONE
    )
}

/**
 * Calls the given click lambda directly, with no state change of its own.
 */
private fun runAction(onClick: () -> Unit) {
    onClick()
}

private fun dismissDatesSheet(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun dismissDatesScreen(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun startAddingDate(addingDate: MutableState<Boolean>) {
    setAddingDate(addingDate, true)
}

private fun startAddingCustomDate(addingCustom: MutableState<Boolean>) {
    setAddingCustom(addingCustom, true)
}

private fun editPairDate(editing: MutableState<PairDate?>, it: PairDate) {
    setEditing(editing, it)
}

private fun openDatesPaywall(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    // Like the game, pack and weeks paywall openers, this hands both overlay states to
    // homeOpenPaywall; backOverlay is what closeCheckout and returnToBackOverlay later restore.
    homeOpenPaywall(model, backOverlay, overlay)
}

private fun onAddPairDateToCalendar(context: Context, it: PairDate) {
    homeAddPairDateToCalendar(context, it)
}

private fun cancelDateEdit(editing: MutableState<PairDate?>) {
    setEditing(editing, null)
}

@Composable
private fun DeleteDateText(date: PairDate) {
    Text("«${date.title}» пропадёт у вас двоих.")
}

@Composable
private fun DeleteDateButton(
    model: AppViewModel,
    date: PairDate,
    editing: MutableState<PairDate?>
) {
    // The lambda is remembered with model and date as keys, so it is rebuilt for a new date;
    // editing is not a key, so it keeps the state object from the first composition.
    LinkButton("Удалить", remember(model, date) { { deletePairDate(model, date, editing) } })
}

private fun deletePairDate(model: AppViewModel, date: PairDate, editing: MutableState<PairDate?>) {
    // The editor is cleared before the date is removed by id, so the editing sheet is not left
    // open on a removed date.
    setEditing(editing, null)
    model.dates.removeDate(date.id)
}

@Composable
private fun KeepDateButton(editing: MutableState<PairDate?>) {
    // With no keys, this lambda keeps the editing state captured on first composition.
    LinkButton("Оставить", remember {
        {
            setEditing(editing, null)
        }
    })
}

private fun cancelAddingDate(addingDate: MutableState<Boolean>) {
    setAddingDate(addingDate, false)
}

private fun addStartDate(
    model: AppViewModel,
    addingDate: MutableState<Boolean>,
    it: Calendar
) {
    setAddingDate(addingDate, false)
    // Calendar.MONTH counts from zero, hence the +1. For example, 5 March 2021 becomes day 5,
    // month 3, year 2021.
    model.dates.addDate("start", "Вместе", it.get(Calendar.DAY_OF_MONTH),
        it.get(Calendar.MONTH) + 1, it.get(Calendar.YEAR))
}

private fun cancelAddingCustomDate(addingCustom: MutableState<Boolean>) {
    setAddingCustom(addingCustom, false)
}

/**
 * The year is nullable here, unlike addStartDate, which always passes one, so a custom date can be
 * stored without a year.
 */
private fun addCustomDate(
    model: AppViewModel,
    addingCustom: MutableState<Boolean>,
    kind: String,
    title: String,
    day: Int,
    month: Int,
    year: Int?
) {
    setAddingCustom(addingCustom, false)
    model.dates.addDate(kind, title, day, month, year)
}

private fun dismissGameIntro(backOverlay: MutableState<Overlay>) {
    setOverlay(backOverlay, Overlay.NONE)
}

private fun dismissGame(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun dismissGameError(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun dismissGameList(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun reloadGame(model: AppViewModel) {
    // reset runs before load so the old game state is cleared first; loadGamePack does the same
    // with the chosen pack value.
    model.game.reset(); model.game.load()
}

private fun openGamePaywall(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    homeOpenPaywall(model, backOverlay, overlay)
}

private fun dismissGamePack(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun loadGamePack(model: AppViewModel, v: String) {
    model.game.reset(); model.game.load(v)
}

private fun openGamePackPaywall(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    homeOpenPaywall(model, backOverlay, overlay)
}

private fun closeWeeks(model: AppViewModel, overlay: MutableState<Overlay>) {
    // The weeks model is closed before the overlay is hidden.
    model.weeks.close(); setOverlay(overlay, Overlay.NONE)
}

private fun runWeeksAction(onClick: () -> Unit) {
    onClick()
}

private fun markWeek(model: AppViewModel, week: Int, done: Boolean) {
    model.weeks.mark(week, done)
}

private fun openWeeksPaywall(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    homeOpenPaywall(model, backOverlay, overlay)
}

private fun quizBack(actions: QuizActions) {
    actions.onBack()
}

private fun talkBack(actions: TalkActions) {
    actions.onBack()
}

private fun dismissReader(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun returnToBackOverlay(
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    // The screen goes back to whichever overlay backOverlay holds, not always to NONE.
    setOverlay(overlay, getBackOverlay(backOverlay))
}

private fun openUrl(context: Context, it: String) {
    // runCatching swallows any exception from startActivity, such as no activity handling the
    // intent, so the tap then does nothing.
    runCatching { context.startActivity(CustomTab.intent(it)) }
}

private fun onPay(
    model: AppViewModel,
    onDeletionResult: (Boolean) -> Unit,
    email: String
) {
    // Passes the entered email to together.pay, and the Boolean callback, named onDeletionResult
    // here, goes with it unchanged.
    model.together.pay(email, onDeletionResult)
}

private fun closeCheckout(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    // Checkout is closed in the model first, then the overlay returns to where the paywall was
    // opened from.
    model.together.closeCheckout()
    setOverlay(overlay, getBackOverlay(backOverlay))
}

private fun checkoutToCatalog(model: AppViewModel, overlay: MutableState<Overlay>) {
    model.together.closeCheckout()
    // Decks are reloaded before CATALOG is shown.
    model.loadDecks()
    setOverlay(overlay, Overlay.CATALOG)
}

private fun checkoutToProfile(model: AppViewModel, overlay: MutableState<Overlay>) {
    model.together.closeCheckout()
    // The overlay is cleared before the tab switch, so the profile tab is not opened under a
    // sheet.
    setOverlay(overlay, Overlay.NONE)
    model.selectTab(Tab.PROFILE)
}

private fun onStartCheckout(model: AppViewModel, it: Boolean) {
    model.together.startCheckout(it)
}

private fun onStartTrial(model: AppViewModel) {
    model.together.startTrial {
        // Decks are reloaded only when startTrial runs this callback.
        model.loadDecks()
    }
}

private fun reloadTogether(model: AppViewModel) {
    // Both loads start back to back; nothing here waits for the first to finish.
    model.together.load()
    model.loadDecks()
}

private fun onApplyPromo(model: AppViewModel, it: String) {
    // Decks are reloaded only from the applyPromo callback, not right after the call.
    model.together.applyPromo(it) {
        model.loadDecks()
    }
}

private fun closeDeckSheet(
    model: AppViewModel,
    animateLibraryOpen: MutableState<Boolean>,
    overlay: MutableState<Overlay>,
    decksFrom: MutableState<Overlay>
) {
    // Every deck-close variant in this file calls homeCloseDeck with the same four states, so a
    // change there affects all of them.
    homeCloseDeck(model, animateLibraryOpen, overlay, decksFrom)
}

private fun markQuizDeckSeen(
    content: DeckContent,
    seenThisSession: MutableState<List<String>>
) {
    // The state gets a new list, not a changed one. For example, ["a"] plus "b" gives ["a","b"].
    // Ids are not checked for duplicates, so showing the same deck twice adds its id twice.
    setSeenThisSession(seenThisSession, getSeenThisSession(seenThisSession) + content.id)
}

private fun closeQuizDeck(
    model: AppViewModel,
    animateLibraryOpen: MutableState<Boolean>,
    overlay: MutableState<Overlay>,
    decksFrom: MutableState<Overlay>
) {
    homeCloseDeck(model, animateLibraryOpen, overlay, decksFrom)
}

private fun closeEmptyDeck(
    model: AppViewModel,
    animateLibraryOpen: MutableState<Boolean>,
    overlay: MutableState<Overlay>,
    decksFrom: MutableState<Overlay>
) {
    homeCloseDeck(model, animateLibraryOpen, overlay, decksFrom)
}

private fun closeTalkDeck(
    model: AppViewModel,
    animateLibraryOpen: MutableState<Boolean>,
    overlay: MutableState<Overlay>,
    decksFrom: MutableState<Overlay>
) {
    homeCloseDeck(model, animateLibraryOpen, overlay, decksFrom)
}

private fun markTalkDeckSeen(
    content: DeckContent,
    seenThisSession: MutableState<List<String>>
) {
    // Same append as markQuizDeckSeen: a new list with content.id at the end, duplicates kept.
    setSeenThisSession(seenThisSession, getSeenThisSession(seenThisSession) + content.id)
}

private fun closeTalkDeckEmpty(
    model: AppViewModel,
    animateLibraryOpen: MutableState<Boolean>,
    overlay: MutableState<Overlay>,
    decksFrom: MutableState<Overlay>
) {
    homeCloseDeck(model, animateLibraryOpen, overlay, decksFrom)
}

private fun closeCardsDeck(
    model: AppViewModel,
    animateLibraryOpen: MutableState<Boolean>,
    overlay: MutableState<Overlay>,
    decksFrom: MutableState<Overlay>
) {
    homeCloseDeck(model, animateLibraryOpen, overlay, decksFrom)
}

private fun goToToday(model: AppViewModel) {
    model.selectTab(Tab.TODAY)
}

private fun createChipOpenState(): MutableState<Boolean> {
    // mutableStateOf is not wrapped in remember here, so the flag survives recomposition only if
    // the caller remembers it.
    return mutableStateOf(false)
}

private fun isChipOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setChipOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

@Composable
private fun DaysChipContent(
    d: PairDate,
    today: Calendar?,
    reminderOpen: MutableState<Boolean>,
    settings: State<AppSettings>,
    ui: State<DailyUi>
) {
    // today is nullable in the signature, but !! throws NullPointerException when it is null, so
    // callers must pass a date.
    val calendar = today!!
    val open = isChipOpen(reminderOpen)
    // Отметки недели показываются только в режиме полосы «неделя».
    val marks = if (getSettings(settings).daysStrip == DaysStrip.WEEK) {
        // weekMarks gets the daily archive, the current day and today's calendar; in any other
        // strip mode DaysChip gets null marks.
        weekMarks(getDailyUi(ui).archive, getDailyUi(ui).day, calendar)
    } else {
        null
    }
    // The toggle reads the current value and writes its negation, so false becomes true and then
    // false again; it is keyed on reminderOpen so it follows that state object.
    DaysChip(d, calendar, open, marks, remember(reminderOpen) {
        { setChipOpen(reminderOpen, !isChipOpen(reminderOpen)) }
    })
}
