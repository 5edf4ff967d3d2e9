/*
 * Holds the state of a card-game screen in a StateFlow and fills it from the API for the current
 * pair. load fetches a deck in the given scope and replaces the whole state with either the cards
 * or an error message. move changes the position locally at once, then saves it in the background.
 * reset clears everything. Calls made while pairId returns null do nothing.
 */
package ru.ixnorix.pair.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

class GameFlow(
    private val api: PairAppApi,
    private val scope: CoroutineScope,
    private val pairId: () -> String?,
) {
    private val _ui = MutableStateFlow(GameUi())
    val ui: StateFlow<GameUi> = _ui.asStateFlow()
    private var loadJob: Job? = null

    fun load(deck: String = GAME_DECK) {
        val id = pairId() ?: return
        // Shows the loading state only when switching decks or when no cards are loaded, so
        // reloading the same deck keeps the old cards visible until the fetch ends.
        if (_ui.value.deck != deck || _ui.value.cards.isEmpty()) {
            _ui.value = GameUi(loading = true, deck = deck)
        }
        loadJob?.cancel()
        loadJob = scope.launch {
            val next = try {
                val content = api.deck(id, deck)
                GameUi(
                    cards = content.cards,
                    deck = deck,
                    title = content.title,
                    how = content.how,
                    position = content.position,
                    roundSize = content.roundSize,
                    rounds = content.rounds,
                    roundsOpen = content.roundsOpen,
                    nextRoundAt = content.nextRoundAt,
                )
            } catch (_: PairOfflineError) {
                GameUi(error = "Нет соединения. Проверьте интернет и попробуйте ещё раз.", deck = deck)
            } catch (e: PairApiError) {
                // Only status 403 sets locked; every other failure just sets error text.
                if (e.status == 403) {
                    GameUi(
                        error = "Эта игра открывается с подпиской «Вдвоём».",
                        deck = deck,
                        locked = true,
                    )
                } else {
                    GameUi(error = "Игра сейчас недоступна. Попробуйте позже.", deck = deck)
                }
            }
            if (isActive) _ui.value = next
        }
    }

    fun reset() {
        _ui.value = GameUi()
    }

    fun move(index: Int) {
        val id = pairId() ?: return
        val current = _ui.value
        if (current.cards.isEmpty()) return
        // The upper bound is cards.size, not size minus one, so with five cards the position can
        // be 5, one past the last card.
        val nextIndex = index.coerceIn(0, current.cards.size)
        _ui.update { it.copy(position = nextIndex) }
        scope.launch {
            // Save failures are dropped, and the local position stays as set; the deck saved is
            // the one read before the update.
            runCatching { api.saveDeckPosition(id, current.deck, nextIndex) }
        }
    }

    companion object {
        const val GAME_DECK = "who"
        val ONE_PHONE_GAMES = setOf("phrase", "truths", "choose")
    }
}
