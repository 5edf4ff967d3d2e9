/*
 * Keeps the deck screen state in one StateFlow, filled from the network API and from local
 * preferences. loadDecks fetches the catalog. openDeck checks that catalog, loads a deck and
 * restores its card index. moveCard changes the index and saves it: in SharedPreferences for
 * "for-me", otherwise on the server in the background. Public methods stop early when pairId()
 * returns null.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

class AppViewModel(application: Application) : AndroidViewModel(application) {
  private val api = PairAppApi()
  private val prefs: SharedPreferences = application.getSharedPreferences("pair_daily_story", Context.MODE_PRIVATE)
  private val _decks = MutableStateFlow(DecksUi())
  val decks: StateFlow<DecksUi> = _decks.asStateFlow()

  private fun draftKey(day: String) = "daily_draft_$day"
  private fun pendingKey(day: String) = "daily_pending_$day"

  /**
   * Returns null when nothing is stored, when the text is not valid JSON, or when it parses to a
   * non-primitive, because runCatching catches the failed cast.
   */
  private fun storedPending(day: String): JsonPrimitive? =
    prefs.getString(pendingKey(day), null)?.let { runCatching { Json.parseToJsonElement(it) as JsonPrimitive }.getOrNull() }

  private fun clearStored(day: String) {
    prefs.edit().remove(draftKey(day)).remove(pendingKey(day)).apply()
  }

  fun loadDecks() {
    val pairId = pairId() ?: return
    viewModelScope.launch {
      try {
        val catalog = api.decks(pairId)
        _decks.update { it.copy(catalog = catalog, error = null) }
      } catch (e: Exception) {
        _decks.update { it.copy(error = "Колоды не загрузились. Проверьте интернет.") }
      }
    }
  }

  fun openDeck(deckId: String): Boolean {
    val pairId = pairId() ?: return false
    // When the catalog is not loaded or lacks this deck, summary is null and the deck is still
    // requested. Only a summary marked not open is refused.
    val summary = _decks.value.catalog?.categories?.flatMap { it.decks }?.find { it.id == deckId }
    if (summary != null && !summary.open) return false
    // Setting deck to null before the request keeps the previous deck off screen while loading.
    _decks.update { it.copy(loading = true, error = null, deck = null) }
    viewModelScope.launch {
      try {
        val deck = api.deck(pairId, deckId)
        // The personal deck keeps its place on the device instead of the server.
        val place = if (deckId == "for-me") {
          prefs.getInt("personal_deck_place_$pairId", 0)
        } else deck.position
        // Clamps the place into the card range. With 3 cards a stored place of 5 becomes 2, and
        // with no cards the upper bound is coerced to 0.
        _decks.update { it.copy(loading = false, deck = deck, index = place.coerceIn(0, (deck.cards.size - 1).coerceAtLeast(0))) }
      } catch (error: PairApiError) {
        _decks.update { it.copy(loading = false, error = if (error.code == "deck_locked") "Эта колода откроется в подписке «Вдвоём»." else "Колода не открылась. Попробуйте ещё раз.") }
      } catch (e: PairOfflineError) {
        _decks.update { it.copy(loading = false, error = "Нет соединения. Колода откроется, когда появится сеть.") }
      }
    }
    return true
  }

  fun deckErrorShown() = _decks.update { it.copy(error = null) }

  fun closeDeck() {
    _decks.update { it.copy(deck = null) }
    loadDecks()
  }

  fun moveCard(step: Int) {
    val pairId = pairId() ?: return
    val state = _decks.value
    val deck = state.deck ?: return
    if (deck.cards.isEmpty()) return
    val place = (state.index + step).coerceIn(0, deck.cards.lastIndex)
    // A step past either end clamps back to the current card, such as index 0 with step -1, so
    // nothing is updated or saved.
    if (place == state.index) return
    _decks.update { it.copy(index = place) }
    if (deck.id == "for-me") prefs.edit().putInt("personal_deck_place_$pairId", place).apply()
    else viewModelScope.launch { runCatching { api.saveDeckPosition(pairId, deck.id, place) } }
  }

}
