/*
 * Holds the click handlers and small card slots that the home screen wires into its cards, tiles,
 * menu and catalog. Most handlers are thin wrappers that pass the same Compose state holders to a
 * shared opener, such as openDeck, openGame or openTest, and sometimes add a fixed argument like a
 * deck slug or a flag. The shared holders are overlay, pendingOverlay, isPremium, isPaired and
 * context. Every route either hands these to an opener or writes an Overlay value straight into
 * overlay, so all navigation from here goes through that one MutableState. The Composable slots
 * read AppViewModel state and adapt it for the matching ui cards.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.app.ui.ContinueDismissals
import ru.ixnorix.pair.app.ui.ContinueItem
import ru.ixnorix.pair.app.ui.DateTodayCard
import ru.ixnorix.pair.app.ui.MoodTodayCard
import ru.ixnorix.pair.app.ui.PartnerNudge
import ru.ixnorix.pair.app.ui.TodayHintBubble

// Обработчики нажатий и слоты карточек главного экрана.

private fun openPairDatesFromMoodCard(
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openPairDates(model, overlay, context, isPremium, isPaired, pendingOverlay)

/**
 * Forwards unchanged to openPairDates, exactly like the mood-card handler above it; each entry
 * point keeps its own name so call sites stay distinct.
 */
private fun openPairDatesFromDateCard(
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openPairDates(model, overlay, context, isPremium, isPaired, pendingOverlay)

/**
 * Always asks openDeck for the "for-me" slug; openForMeDeckFromCatalog passes the same slug with
 * the same arguments.
 */
private fun openForMeDeckFromHeader(
    model: AppViewModel,
    deckSlug: MutableState<String>,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decksReady: State<Boolean>,
    deckReturn: MutableState<Overlay>,
    hasDecks: State<Boolean>,
) = openDeck(
    model, deckSlug, overlay, context, isPremium, isPaired, pendingOverlay, decksReady, deckReturn, hasDecks,
    "for-me",
)

// Сегодняшнее настроение без пятого поля обзора.
@Composable
private fun MoodTodaySlot(
    pair: PairState,
    moodLoaded: MutableState<Boolean>,
    model: AppViewModel,
    moodForce: State<Boolean>,
    mood: State<MoodUi>,
) {
    // When mood data is null the card receives a null overview. Otherwise partner is cleared on
    // the copy that goes to the card, so mood.value itself stays as it was.
    val overview = mood.value.data?.copy(partner = null)
    // The lambda is the card's reload action; 0.dp is passed through as is.
    MoodTodayCard(pair, overview, 0.dp, {
        // The flag is raised before load is called, so anything watching moodLoaded treats mood as
        // requested even if the load has not finished yet.
        moodLoaded.value = true
        // moodForce is read at click time, not at composition time, so the latest value of the
        // flag is passed to load.
        model.mood.load(moodForce.value)
    })
}

/**
 * Does the same two steps as the MoodTodaySlot lambda and refreshMoodFromTile: mark mood as
 * loaded, then load with the current force flag.
 */
private fun refreshMood(model: AppViewModel, moodLoaded: MutableState<Boolean>, moodForce: State<Boolean>) {
    moodLoaded.value = true
    model.mood.load(moodForce.value)
}

/**
 * Adapts DateTodayCard by turning its id-based callback into openDateInvite with the shared invite
 * holders.
 */
@Composable
private fun DateTodaySlot(
    pair: PairState,
    overview: DatesOverview,
    inviteId: MutableState<String>,
    inviteTitle: MutableState<String>,
    overlay: MutableState<Overlay>,
) {
    // `it` is the value DateTodayCard hands to its callback; it goes to openDateInvite as the last
    // argument, together with the invite id and title holders it may fill.
    DateTodayCard(pair, overview, { openDateInvite(inviteId, inviteTitle, overlay, it) })
}

/**
 * Builds the partner fields for the hint bubble. The name and gender come first from the pair
 * state, with the setup screen's values as a fallback.
 */
@Composable
private fun TodayHintSlot(
    pair: PairState,
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    daily: State<DailyUi>,
) {
    // Three-step fallback. For example, if pair.partnerDisplayName is "  " and the setup name is
    // "", both are blank, so the literal "Партнёр" is used.
    val partnerName = pair.partnerDisplayName.ifBlank {
        model.setup.ui.value.partnerName.ifBlank { "Партнёр" }
    }
    // The pair's gender wins unless it is null; the setup value is then used as it is.
    val partnerGender = pair.partnerGender ?: model.setup.ui.value.partnerGender
    // The `== true` check treats a missing day, a missing partner or a null answered flag all as
    // not answered.
    val partnerAnswered = daily.value.day?.partner?.answered == true
    TodayHintBubble(
        partnerName,
        partnerGender,
        partnerAnswered,
        {
            // The hint is recorded as shown before the question overlay opens, so both happen in
            // one click.
            model.todayHintShown()
            overlay.value = Overlay.QUESTION
        },
        model::dismissTodayHint,
    )
}

/**
 * Pure forwarder; the strip's chosen date is passed to openWeek as the last argument.
 */
private fun openWeekFromStrip(
    weekDate: MutableState<String>,
    model: AppViewModel,
    weekLoaded: State<Boolean>,
    weekOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    date: String,
) = openWeek(weekDate, model, weekLoaded, weekOverlay, overlay, context, isPremium, isPaired, pendingOverlay, date)

/**
 * Records a dismissed "continue" item by its mark.
 */
private fun dismissContinueItem(
    dismissals: ContinueDismissals,
    dismissed: MutableState<Set<String>>,
    item: ContinueItem,
) {
    // Whatever dismissals.add returns replaces the whole dismissed set, so add must return the
    // full set, not just the new mark. The write to the MutableState is what makes observers see
    // the change.
    dismissed.value = dismissals.add(item.mark)
}

/**
 * Opens whatever deck slug the continue item carries, without the extra overlay argument that
 * openLightDeck adds.
 */
private fun openDeckFromContinue(
    model: AppViewModel,
    deckSlug: MutableState<String>,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decksReady: State<Boolean>,
    deckReturn: MutableState<Overlay>,
    hasDecks: State<Boolean>,
    slug: String,
) = openDeck(
    model, deckSlug, overlay, context, isPremium, isPaired, pendingOverlay, decksReady, deckReturn, hasDecks, slug,
)

/**
 * Forwards to openGame; the target id travels through gameId, not through a parameter of this
 * handler.
 */
private fun openGameFromTile(
    gameId: MutableState<String>,
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openGame(gameId, model, overlay, context, isPremium, isPaired, pendingOverlay)

/**
 * Forwarder to openQuiz with the shared gate holders.
 */
private fun openQuizFromTile(
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openQuiz(model, overlay, context, isPremium, isPaired, pendingOverlay)

// Лёгкая колода на одном телефоне.
private fun openLightDeck(
    model: AppViewModel,
    deckSlug: MutableState<String>,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decksReady: State<Boolean>,
    deckReturn: MutableState<Overlay>,
    hasDecks: State<Boolean>,
) = openDeck(
    model, deckSlug, overlay, context, isPremium, isPaired, pendingOverlay, decksReady, deckReturn, hasDecks,
    "light", Overlay.ONE_PHONE,
)

/**
 * Passes the tile's nullable id through to openDateIdea unchanged; that function decides what a
 * null id means.
 */
private fun openDateIdeaFromTile(
    overview: DatesOverview,
    model: AppViewModel,
    ideaId: MutableState<String>,
    ideaTitle: MutableState<String>,
    overlay: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    id: String?,
) = openDateIdea(
    overview, model, ideaId, ideaTitle, overlay, returnOverlay, context, isPremium, isPaired, pendingOverlay, id,
)

/**
 * Third pair-dates entry point; it is identical in behaviour to the mood-card and date-card ones.
 */
private fun openPairDatesFromTile(
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openPairDates(model, overlay, context, isPremium, isPaired, pendingOverlay)

/**
 * Same steps as refreshMood, kept separate for the tile.
 */
private fun refreshMoodFromTile(model: AppViewModel, moodLoaded: MutableState<Boolean>, moodForce: State<Boolean>) {
    // Set before loading, as in refreshMood.
    moodLoaded.value = true
    model.mood.load(moodForce.value)
}

/**
 * Sets the overlay directly, with no premium or pairing check.
 */
private fun openThinkFromTile(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.THINK
}

/**
 * Forwards to openInvite, so the same checks as the menu's invite entry apply.
 */
private fun openInviteFromTile(
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openInvite(overlay, context, isPremium, isPaired, pendingOverlay)

// Карта пары, если своя часть теста уже сдана, иначе сам тест.
private fun openMapOrTest(
    pair: PairState,
    model: AppViewModel,
    onPaid: () -> Unit,
    isPremium: State<Boolean>,
    mapMode: MutableState<String>,
    overlay: MutableState<Overlay>,
    isPaired: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) {
    // A null detailed block counts as not submitted and falls through to the test.
    if (pair.detailed?.selfSubmitted == true) {
        // The own part is done, so the map opens in its plain form, without the extra flag that
        // openMapDetailsFromTile passes.
        openMap(pair, model, onPaid, isPremium, mapMode, overlay, isPaired, context, pendingOverlay)
    } else {
        // The trailing false is the same value openTestFromTile passes; retakeTestFromTile is the
        // only one here that passes true.
        openTest(pair, onPaid, model, isPremium, mapMode, overlay, isPaired, context, pendingOverlay, false)
    }
}

/**
 * Forwards to openTalk with talkFocus and talkReturn for the talk screen.
 */
private fun openTalkFromTile(
    model: AppViewModel,
    talkFocus: MutableState<String?>,
    overlay: MutableState<Overlay>,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    talkReturn: MutableState<Overlay>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openTalk(model, talkFocus, overlay, isPremium, isPaired, talkReturn, context, pendingOverlay)

/**
 * Same overlay that TodayHintSlot opens, but without calling todayHintShown.
 */
private fun openQuestionFromMenu(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.QUESTION
}

/**
 * Same effect as openThinkFromTile.
 */
private fun openThinkFromMenu(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.THINK
}

/**
 * Same as openInviteFromTile; it exists as a separate name for the menu.
 */
private fun openInviteFromMenu(
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openInvite(overlay, context, isPremium, isPaired, pendingOverlay)

/**
 * Same forwarding as openDeckFromContinue and openDeckFromCatalog; only the caller differs.
 */
private fun openDeckFromMenu(
    model: AppViewModel,
    deckSlug: MutableState<String>,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decksReady: State<Boolean>,
    deckReturn: MutableState<Overlay>,
    hasDecks: State<Boolean>,
    slug: String,
) = openDeck(
    model, deckSlug, overlay, context, isPremium, isPaired, pendingOverlay, decksReady, deckReturn, hasDecks, slug,
)

/**
 * Shared by sheets that lead to payment.
 */
private fun closeAndOpenPaywall(sheet: MutableState<Overlay>, overlay: MutableState<Overlay>) {
    // The sheet holder is reset first, so after the click only the paywall is set, not the sheet
    // as well.
    sheet.value = Overlay.NONE
    // Writing PAYWALL to overlay is the whole navigation step; no model call is made here.
    overlay.value = Overlay.PAYWALL
}

/**
 * Opens the test with the same false flag that openMapOrTest uses on its test branch.
 */
private fun openTestFromTile(
    pair: PairState,
    onPaid: () -> Unit,
    model: AppViewModel,
    isPremium: State<Boolean>,
    mapMode: MutableState<String>,
    overlay: MutableState<Overlay>,
    isPaired: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openTest(pair, onPaid, model, isPremium, mapMode, overlay, isPaired, context, pendingOverlay, false)

/**
 * Differs from openTestFromTile only by passing true as the last argument.
 */
private fun retakeTestFromTile(
    pair: PairState,
    onPaid: () -> Unit,
    model: AppViewModel,
    isPremium: State<Boolean>,
    mapMode: MutableState<String>,
    overlay: MutableState<Overlay>,
    isPaired: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openTest(pair, onPaid, model, isPremium, mapMode, overlay, isPaired, context, pendingOverlay, true)

/**
 * Uses openMap's defaults for the arguments after pendingOverlay.
 */
private fun openMapFromTile(
    pair: PairState,
    model: AppViewModel,
    onPaid: () -> Unit,
    isPremium: State<Boolean>,
    mapMode: MutableState<String>,
    overlay: MutableState<Overlay>,
    isPaired: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openMap(pair, model, onPaid, isPremium, mapMode, overlay, isPaired, context, pendingOverlay)

/**
 * The one map route that passes an extra trailing true to openMap.
 */
private fun openMapDetailsFromTile(
    pair: PairState,
    model: AppViewModel,
    onPaid: () -> Unit,
    isPremium: State<Boolean>,
    mapMode: MutableState<String>,
    overlay: MutableState<Overlay>,
    isPaired: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openMap(pair, model, onPaid, isPremium, mapMode, overlay, isPaired, context, pendingOverlay, true)

/**
 * This and the nine game openers below each just write a fixed Overlay value, with no premium,
 * pairing or model step.
 */
private fun openTenderDice(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.TENDER_DICE
}

private fun openTicTacToe(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.TIC_TAC_TOE
}

private fun openHangman(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.HANGMAN
}

private fun openCheckers(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.CHECKERS
}

private fun openDurak(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.DURAK
}

private fun openErudit(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.ERUDIT
}

private fun openBattleship(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.BATTLESHIP
}

private fun openTruth(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.TRUTH
}

private fun openMines(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.MINES
}

/**
 * Last of the direct game openers; to add a gate, it would go in each of these functions.
 */
private fun openDetective(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.DETECTIVE
}

// Оплата карты из каталога: закрыть лист и перейти к оплате.
private fun buyMapFromCatalog(model: AppViewModel, sheet: MutableState<Overlay>, overlay: MutableState<Overlay>) {
    // The catalog sheet is closed before checkout starts.
    sheet.value = Overlay.NONE
    // The model is told the purchase came from the catalog before the paywall overlay appears.
    model.together.startMapCheckoutFromCatalog()
    // The paywall is opened only after the checkout call returns.
    overlay.value = Overlay.PAYWALL
}

/**
 * Sends a fixed Russian message through PartnerNudge.share; no state or overlay changes.
 */
private fun askPartnerToPayForMap(context: Context) {
    PartnerNudge.share(
        context,
        "Для Карты пары нужен разбор для двоих - он откроет тест нам обоим. Открой его в «Паре», когда будет минутка: платит один из нас.",
    )
}

/**
 * Same as openGameFromTile, kept apart for the catalog.
 */
private fun openGameFromCatalog(
    gameId: MutableState<String>,
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openGame(gameId, model, overlay, context, isPremium, isPaired, pendingOverlay)

/**
 * The same "for-me" route as openForMeDeckFromHeader.
 */
private fun openForMeDeckFromCatalog(
    model: AppViewModel,
    deckSlug: MutableState<String>,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decksReady: State<Boolean>,
    deckReturn: MutableState<Overlay>,
    hasDecks: State<Boolean>,
) = openDeck(
    model, deckSlug, overlay, context, isPremium, isPaired, pendingOverlay, decksReady, deckReturn, hasDecks,
    "for-me",
)

/**
 * A general setter used for the catalog's boolean holders; the caller supplies the value.
 */
private fun setCatalogFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Forwards any catalog slug to openDeck with no overlay override.
 */
private fun openDeckFromCatalog(
    model: AppViewModel,
    deckSlug: MutableState<String>,
    overlay: MutableState<Overlay>,
    context: Context,
    isPremium: State<Boolean>,
    isPaired: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decksReady: State<Boolean>,
    deckReturn: MutableState<Overlay>,
    hasDecks: State<Boolean>,
    slug: String,
) = openDeck(
    model, deckSlug, overlay, context, isPremium, isPaired, pendingOverlay, decksReady, deckReturn, hasDecks, slug,
)

/**
 * Starts loading the decks and shows the catalog.
 */
private fun openCatalog(model: AppViewModel, overlay: MutableState<Overlay>) {
    // Deck loading is requested before the catalog overlay is set, so it has started by the time
    // the catalog shows.
    model.loadDecks()
    // No premium or pairing check is done here; the catalog opens for everyone.
    overlay.value = Overlay.CATALOG
}
