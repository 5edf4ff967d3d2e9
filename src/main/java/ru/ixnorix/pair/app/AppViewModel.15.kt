package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.DailyDay
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.ui.DaysStrip
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/**
 * AppViewModel — состояние приложения.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs: SharedPreferences = application.getSharedPreferences("pair", Context.MODE_PRIVATE)
    private val api = PairAppApi()

    private val _decks = MutableStateFlow(DecksUi())

    private val _settings = MutableStateFlow(readSettings())
    val settings: StateFlow<AppSettings> = _settings

    /** Flips the favourite flag on a card of the open deck, and rolls it back if the server call fails. */
    fun toggleFavorite(cardId: String) {
        val pairId = pairId() ?: return
        val deck = _decks.value.deck ?: return
        if (deck.id == "for-me") return
        val card = deck.cards.firstOrNull { it.id == cardId } ?: return
        val on = !card.favorite
        _decks.update { ui ->
            ui.copy(deck = deck.copy(cards = deck.cards.map { if (it.id == cardId) it.copy(favorite = on) else it }))
        }
        viewModelScope.launch {
            runCatching { api.setFavorite(pairId, cardId, on) }
                .onFailure {
                    _decks.update { ui ->
                        ui.copy(deck = ui.deck?.let { current ->
                            current.copy(cards = current.cards.map { if (it.id == cardId) it.copy(favorite = !on) else it })
                        })
                    }
                }
        }
    }

    fun loadFavorites() {
        val pairId = pairId() ?: return
        viewModelScope.launch {
            runCatching { api.favoriteCards(pairId) }
                .onSuccess { favorites -> _decks.update { it.copy(favorites = favorites.cards) } }
        }
    }

    fun setTheme(mode: ThemeMode) {
        prefs.edit().putString("theme_mode", mode.name).apply()
        _settings.update { it.copy(mode = mode) }
    }

    fun setDaysStrip(strip: DaysStrip) {
        prefs.edit().putString("today_days_strip", strip.name).apply()
        _settings.update { it.copy(strip = strip) }
    }

    fun setRingsAnimated(animated: Boolean) {
        prefs.edit().putBoolean("rings_animated", animated).apply()
        _settings.update { it.copy(animated = animated) }
    }

    /** Reads saved settings; unknown or missing enum names fall back to the defaults. */
    private fun readSettings(): AppSettings = AppSettings(
        runCatching { ThemeMode.valueOf(prefs.getString("theme_mode", null).orEmpty()) }
            .getOrDefault(ThemeMode.SYSTEM),
        prefs.getBoolean("rings_animated", true),
        runCatching {
            DaysStrip.valueOf(prefs.getString("today_days_strip", null).orEmpty())
        }.getOrDefault(DaysStrip.MILESTONES),
    )

    /** Keeps thoughts and members from the previous day when the new one comes without them. */
    private fun merge(previous: DailyDay?, next: DailyDay): DailyDay {
        val thoughts = next.thoughts ?: previous?.thoughts
        val members = next.members.ifEmpty { previous?.members ?: emptyList() }
        return next.copy(thoughts = thoughts, members = members)
    }

    private fun dailyError(error: PairApiError): String = when (error.code) {
        null -> "Вопрос дня пока недоступен. Попробуйте позже."
        "daily_bank_empty" -> "Вопрос дня пока недоступен. Попробуйте позже."
        "daily_thoughts_limit" -> "На сегодня всё: «Думаю о вас» - до трёх раз в день."
        "daily_answer_locked" -> "Ответ партнёра уже пришёл - свой ответ больше не меняется."
        else -> "Не получилось сохранить. Попробуйте ещё раз."
    }

    companion object {
        private val PAIR_CODE = Regex("[A-Z0-9]{6}")

        fun cleanPairCode(raw: String): String? {
            val s = raw.trim().uppercase().replace(Regex(""), "")
            return if (s.matches(PAIR_CODE)) s else null
        }

        /** Pair code from a "join=" parameter in the link's fragment or query. */
        fun joinCodeFromLink(link: String): String? {
            val fragment = link.substringAfter('#', "")
            val query = link.substringBefore('#').substringAfter('?', "")
            val params = fragment.split(*charArrayOf()) + query.split(*charArrayOf())
            val token = params.firstOrNull { it.startsWith("join=") } ?: return null
            return cleanPairCode(token.substringAfter('='))
        }
    }
}
