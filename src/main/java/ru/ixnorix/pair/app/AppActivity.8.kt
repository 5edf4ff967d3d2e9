/*
 * Top-level private helpers that turn home-screen actions into writes on shared Compose state. The
 * `overlay` state picks which full-screen layer is shown, `showMenu` toggles the menu, and
 * `paywallReturnOverlay` holds the overlay to come back to after the paywall. Most helpers pass
 * their arguments straight through to a `HomeOpen*` function, while the rest set `overlay`
 * directly or call the view model first. Two composables finish the file: one keeps the screen
 * awake with its orientation locked, and one runs a polling loop only while the lifecycle is
 * `RESUMED`.
 */
package ru.ixnorix.pair.app

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.WindowManager
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.app.ui.Article

/**
 * Forwards every argument unchanged to `HomeOpenDeck` and adds two fixed trailing arguments, the
 * string "light" and `Overlay.ONE_PHONE`.
 */
private fun HomeOpenDeckLight(model: AppViewModel, showMenu: MutableState<Boolean>, overlay: MutableState<Overlay>, context: Context, together: State<Boolean>, unlocked: State<Boolean>, game: MutableState<String?>, editDeckId: State<Long>, detailDeck: MutableState<Deck?>, gameAllowed: State<Boolean>) =
    HomeOpenDeck(model, showMenu, overlay, context, together, unlocked, game, editDeckId, detailDeck, gameAllowed, "light", Overlay.ONE_PHONE)

private fun HomeOpenGameFromMenu(game: MutableState<String?>, model: AppViewModel, overlay: MutableState<Overlay>, context: Context, up: State<Boolean>, unl: State<Boolean>, paywallReturnOverlay: MutableState<Overlay>) =
    HomeOpenGame(game, model, overlay, context, up, unl, paywallReturnOverlay)

private fun HomeOpenQuizFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, context: Context, up: State<Boolean>, unl: State<Boolean>, paywallReturnOverlay: MutableState<Overlay>) =
    HomeOpenQuiz(model, overlay, context, up, unl, paywallReturnOverlay)

/**
 * Each of these setters only replaces `overlay.value`, so the previously shown overlay is dropped
 * and no other state is touched.
 */
private fun HomeSetTenderDice(overlay: MutableState<Overlay>) { overlay.value = Overlay.TENDER_DICE }

private fun HomeSetTicTacToe(overlay: MutableState<Overlay>) { overlay.value = Overlay.TIC_TAC_TOE }

private fun HomeSetHangman(overlay: MutableState<Overlay>) { overlay.value = Overlay.HANGMAN }

private fun HomeSetCheckers(overlay: MutableState<Overlay>) { overlay.value = Overlay.CHECKERS }

private fun HomeSetDurak(overlay: MutableState<Overlay>) { overlay.value = Overlay.DURAK }

private fun HomeSetErudit(overlay: MutableState<Overlay>) { overlay.value = Overlay.ERUDIT }

private fun HomeSetBattleship(overlay: MutableState<Overlay>) { overlay.value = Overlay.BATTLESHIP }

private fun HomeSetTruth(overlay: MutableState<Overlay>) { overlay.value = Overlay.TRUTH }

private fun HomeSetMines(overlay: MutableState<Overlay>) { overlay.value = Overlay.MINES }

private fun HomeSetDetective(overlay: MutableState<Overlay>) { overlay.value = Overlay.DETECTIVE }

private fun HomeOpenDateIdeaFromMenu(overview: DatesOverview, model: AppViewModel, game: MutableState<String?>, openDate: MutableState<Date?>, detailDeck: MutableState<Deck?>, overlay: MutableState<Overlay>, context: Context, together: State<Boolean>, unlocked: State<Boolean>, paywallReturnOverlay: MutableState<Overlay>, ideaId: String) =
    HomeOpenDateIdea(overview, model, game, openDate, detailDeck, overlay, context, together, unlocked, paywallReturnOverlay, ideaId)

private fun HomeOpenDatesFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, context: Context, up: State<Boolean>, unl: State<Boolean>, paywallReturnOverlay: MutableState<Overlay>) =
    HomeOpenDates(model, overlay, context, up, unl, paywallReturnOverlay)

private fun HomeOpenPairDatesFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, context: Context, up: State<Boolean>, unl: State<Boolean>, paywallReturnOverlay: MutableState<Overlay>) =
    HomeOpenPairDates(model, overlay, context, up, unl, paywallReturnOverlay)

private fun HomeLoadDecks(model: AppViewModel) = model.loadDecks()

private fun HomeOpenWeekFromMenu(showMenu: MutableState<Boolean>, model: AppViewModel, daily: State<DailyUi>, openDate: MutableState<Date?>, overlay: MutableState<Overlay>, context: Context, together: State<Boolean>, unlocked: State<Boolean>, paywallReturnOverlay: MutableState<Overlay>, week: String) =
    HomeOpenWeek(showMenu, model, daily, openDate, overlay, context, together, unlocked, paywallReturnOverlay, week)

/**
 * The map opens only when `detailed` is non-null and `selfSubmitted` is true. Because `&&`
 * short-circuits, `detailed!!` is never reached when `detailed` is null. For example, a null
 * `detailed`, or `selfSubmitted == false`, goes to `HomeOpenTest` with a final argument of false.
 */
private fun HomeOpenTestOrMap(pair: PairState, model: AppViewModel, onLogout: () -> Unit, showMenu: State<Boolean>, overlay: MutableState<Overlay>, answers: MutableState<List<Int>>, html: State<String?>, context: Context, paywallReturnOverlay: MutableState<Overlay>) {
    val determined = pair.detailed != null && pair.detailed!!.selfSubmitted
    if (determined) {
        HomeOpenMap(pair, model, onLogout, showMenu, overlay, answers, html, context, paywallReturnOverlay)
    } else {
        HomeOpenTest(pair, onLogout, model, showMenu, overlay, answers, html, context, paywallReturnOverlay, false)
    }
}

private fun HomeOpenTalkFromMenu(model: AppViewModel, showMenu: MutableState<Boolean>, darPrefill: MutableState<String?>, up: State<Boolean>, unl: State<Boolean>, overlay: MutableState<Overlay>, context: Context, swipeRestoreOverlay: MutableState<Overlay>) =
    HomeOpenTalk(model, showMenu, darPrefill, up, unl, overlay, context, swipeRestoreOverlay)

private fun HomeOpenPaywallFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, paywallReturnOverlay: MutableState<Overlay>) =
    HomeOpenPaywall(model, overlay, paywallReturnOverlay)

/**
 * Three state writes happen in one call: store the chosen article, hide the menu, then switch to
 * `ARTICLE`.
 */
private fun HomeArticleChosen(article: MutableState<Article?>, showMenu: MutableState<Boolean>, overlay: MutableState<Overlay>, art: Article) {
    article.value = art
    showMenu.value = false
    overlay.value = Overlay.ARTICLE
}

/**
 * Unlike `HomeArticleChosen`, this sets `showMenu` to true while showing `LIBRARY`, so the menu
 * stays open.
 */
private fun HomeLibraryOpened(showMenu: MutableState<Boolean>, overlay: MutableState<Overlay>) {
    showMenu.value = true
    overlay.value = Overlay.LIBRARY
}

/**
 * `deletePair` receives a callback that is given a message, and that message is shown as a long
 * `Toast` on the supplied context.
 */
private fun HomeDeletePair(model: AppViewModel, context: Context) {
    model.deletePair { message ->
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

private fun HomeOpenPairDatesAgain(model: AppViewModel, overlay: MutableState<Overlay>, context: Context, together: State<Boolean>, unlocked: State<Boolean>, paywallReturnOverlay: MutableState<Overlay>) =
    HomeOpenPairDates(model, overlay, context, together, unlocked, paywallReturnOverlay)

/**
 * The return target is reset to `NONE` first, so closing this paywall leads back to no overlay.
 * `together.load()` is called before the overlay switches to `PAYWALL`.
 */
private fun HomeOpenPaywallAfterLoad(model: AppViewModel, paywallReturnOverlay: MutableState<Overlay>, overlay: MutableState<Overlay>) {
    paywallReturnOverlay.value = Overlay.NONE
    model.together.load()
    overlay.value = Overlay.PAYWALL
}

private fun HomeOpenInviteFromMenu(overlay: MutableState<Overlay>, context: Context, together: State<Boolean>, unlocked: State<Boolean>, paywallReturnOverlay: MutableState<Overlay>) =
    HomeOpenInvite(overlay, context, together, unlocked, paywallReturnOverlay)

/**
 * Same pattern as `HomeDeletePair`: whatever message `deleteAccount` passes back is shown as a
 * long `Toast`.
 */
private fun HomeDeleteAccount(model: AppViewModel, context: Context) {
    model.deleteAccount { message ->
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

private fun HomeOpenPhoto(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.PHOTO
}

private fun HomeOpenNotifications(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.NOTIFICATIONS
}

/**
 * The scroll to item 0 runs in a coroutine launched in `scope`, and this function does not wait
 * for it. When today's `day` is already loaded, the `QUESTION` overlay opens. Otherwise only
 * `refreshDaily` is called and the overlay is left as it was.
 */
private fun HomeSelectTodayTab(model: AppViewModel, scope: CoroutineScope, scrollState: LazyListState, daily: State<DailyUi>, overlay: MutableState<Overlay>) {
    model.selectTab(Tab.TODAY)
    scope.launch { scrollState.animateScrollToItem(0) }
    when {
        daily.value.day != null -> overlay.value = Overlay.QUESTION
        else -> model.refreshDaily()
    }
}

/**
 * The mood sheet is closed before `noticeShown` is called.
 */
private fun HomeMoodShown(model: AppViewModel, moodOpen: MutableState<Boolean>) {
    moodOpen.value = false
    model.mood.noticeShown()
}

/**
 * Here `moodOpen` is cleared only inside the callback passed to `remove`, so the sheet stays open
 * until `remove` invokes it.
 */
private fun HomeMoodRemove(model: AppViewModel, moodOpen: MutableState<Boolean>) {
    model.mood.remove { moodOpen.value = false }
}

/**
 * Hides the mood sheet first, then runs the caller's action.
 */
private fun HomeInvokeAndHide(action: () -> Unit, moodOpen: MutableState<Boolean>) {
    moodOpen.value = false
    action()
}

/**
 * Closes the mood sheet, then opens the paywall with the same return-overlay state the other
 * paywall entries use.
 */
private fun HomeMoodPaywall(moodOpen: MutableState<Boolean>, model: AppViewModel, overlay: MutableState<Overlay>, paywallReturnOverlay: MutableState<Overlay>) {
    moodOpen.value = false
    HomeOpenPaywall(model, overlay, paywallReturnOverlay)
}

/**
 * As with remove, the sheet closes only when `save` calls back, not right after `save` is called.
 */
private fun HomeMoodSave(model: AppViewModel, moodOpen: MutableState<Boolean>, state: String, comment: String, isPublic: Boolean) {
    model.mood.save(state, comment, isPublic) { moodOpen.value = false }
}

/**
 * Order is send, mark thoughts seen, then close the overlay.
 */
private fun HomeSendThought(model: AppViewModel, overlay: MutableState<Overlay>) {
    model.sendThought()
    model.markThoughtsSeen()
    overlay.value = Overlay.NONE
}

private fun HomeCloseOverlay(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.NONE
}

/**
 * Пока экран в композиции, не даёт ему гаснуть и фиксирует ориентацию;
 * при уходе возвращает прежнюю ориентацию.
 */
@Composable
private fun KeepScreenOnAndLocked() {
    // When the context is not an `Activity`, the function returns before registering any effect,
    // so nothing is kept on or locked.
    val activity = LocalContext.current as? Activity ?: return
    // Keyed on the activity, so the effect is disposed and re-run only if a different activity
    // arrives.
    DisposableEffect(activity) {
        // The current orientation is read before locking. Without this, dispose would have nothing
        // to restore except `LOCKED`.
        val previousOrientation = activity.requestedOrientation
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        onDispose {
            // Only the orientation is restored here. The window flag added above is not cleared in
            // this block.
            activity.requestedOrientation = previousOrientation
        }
    }
}

/**
 * Polling главного экрана. Цикл остановится при переводе приложения в фон (repeatOnLifecycle(RESUMED))
 * и возобновится при возврате.
 */
@Composable
private fun HomePolling(model: AppViewModel, tab: Tab, together: Boolean) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // `rememberUpdatedState` lets the running loop see the newest `tab` and `together`. The
    // `LaunchedEffect` is keyed only on `lifecycle`, so changes to these values do not restart
    // polling.
    val currentTab = rememberUpdatedState(tab)
    val currentTogether = rememberUpdatedState(together)

    LaunchedEffect(lifecycle) {
        // `repeatOnLifecycle` cancels the block when the lifecycle falls below `RESUMED` and
        // starts it again on return. The loop receives the `State` holders rather than their
        // values, so each read is current.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            HomePollingLoop(model, currentTogether, currentTab)
        }
    }
}
