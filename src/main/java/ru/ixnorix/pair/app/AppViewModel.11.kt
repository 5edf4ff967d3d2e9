/*
 * Holds the app's screen, tab, deck, daily-question and moment state as state flows, and hands the
 * state of each feature to its own flow object. The daily path runs through refreshDaily. It
 * fetches today's day, resends any stored answer the server has not seen, caches a stripped copy
 * for offline use, updates the widget and merges the result into the daily UI state. forgetPair
 * removes that pair's local preferences, resets every flow, and clears reminders and widgets. The
 * pair id is read from the current Home screen, so daily refresh only works there.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import ru.ixnorix.pair.app.net.DailyDay
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api = PairAppApi()
    private lateinit var prefs: SharedPreferences
    private lateinit var _screen: MutableStateFlow<AppScreen>
    private lateinit var _tab: MutableStateFlow<Tab>
    private lateinit var _decks: MutableStateFlow<DecksUi>
    private lateinit var test: TestFlow
    private lateinit var map: MapFlow
    private lateinit var talk: TalkFlow
    private lateinit var mood: MoodFlow
    private lateinit var game: GameFlow
    private lateinit var quiz: QuizFlow
    private lateinit var weeks: WeeksFlow
    private lateinit var season: SeasonFlow
    private lateinit var dates: DatesFlow
    private lateinit var _moments: MutableStateFlow<List<Moment>>

    /** Забыть спейс: стереть всё локальное и сбросить состояние экранов. */
    fun forgetPair(pairId: String) {
        // Pair-specific keys end with the pair id, so only this pair's draft, deck place and
        // moments are removed; the last pair id, safety answer and offline day are global keys.
        prefs.edit().remove("test_v6_draft_" + pairId).apply()
        prefs.edit()
            .remove("last_pair_id").remove("safety_b1_answer").remove("offline_day")
            .remove("personal_deck_place_" + pairId).remove("moments_" + pairId)
            .apply()
        _safetyAnswered.value = false
        setPersonal(false)
        _daily.value = DailyUi()
        _decks.value = DecksUi()
        _moments.value = emptyList()
        test.reset(); map.reset(); talk.reset(); game.reset()
        weeks.reset(); season.reset(); quiz.reset(); dates.reset(); mood.reset()
        // Passing an empty date list leaves no pair dates to schedule; general reminders are
        // scheduled again last, after the tab is reset.
        Reminders.schedulePairDates(getApplication<Application>(), emptyList(), false)
        Widgets.clear(getApplication<Application>())
        _tab.value = Tab.TODAY
        Reminders.schedule(getApplication<Application>())
    }

    /** Открыть вход на шаге согласия, чтобы создать новый спейс. */
    fun newSpace() {
        // A failed catalog call is swallowed by runCatching, so the entry screen still opens at
        // the consent step, with null legal documents and the adult and offer flags preset to
        // true.
        viewModelScope.launch {
            val legal = runCatching { api.catalog().legalDocuments }.getOrNull()
            _screen.value = AppScreen.Entry(EntryState(
                step = EntryStep.CONSENT,
                adultConfirmed = true,
                offerAccepted = true,
                legalDocuments = legal,
            ))
        }
    }

    fun selectTab(tab: Tab) {
        _tab.value = tab
    }

    private lateinit var screen: StateFlow<AppScreen>
    private lateinit var _daily: MutableStateFlow<DailyUi>
    private lateinit var _safetyAnswered: MutableStateFlow<Boolean>
    private val offlineJson = Json { ignoreUnknownKeys = true }

    /**
     * Null on any screen other than Home, which makes refreshDaily return without doing anything.
     */
    private fun pairId(): String? = (screen.value as? AppScreen.Home)?.pair?.pairId

    /** Ссылка на публичную оферту. */
    fun offerUrl() = api.offerUrl()

    /** Ссылка на согласие на рассылки. */
    fun mailingUrl() = "https://app.duo-space.example/legal/mailing-consent"

    fun refreshDaily(quiet: Boolean = false) {
        val id = pairId() ?: return
        refreshPair()
        // A quiet refresh skips the loading flag, and its catch branches also skip the offline and
        // error states, so a failed quiet refresh leaves the UI unchanged.
        if (!quiet) _daily.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                val received = api.dailyToday(id)
                // Недоставленный ответ за этот день отправляем, если сервер его ещё не видел.
                val pending = storedPending(received.day)
                // With a pending answer for day D and the server reporting me.answered as false,
                // the answerToday result replaces the fetched day. If the server already has an
                // answer, nothing is sent, but the pending answer is still cleared below.
                val current = if (pending != null && !received.me.answered) {
                    api.answerToday(id, pending)
                } else received
                if (pending != null) clearStored(received.day)
                // The same merged day is cached, sent to the widget and shown.
                storeOffline(merge(received, current))
                // Та же свежая правда — и на рабочий стол.
                (getScreen().value as? AppScreen.Home)?.pair?.let { widgetDay(merge(received, current), it) }
                _daily.update { ui ->
                    val merged = merge(received, current)
                    // После ответа черновик пуст; при тихом обновлении того же дня
                    // остаётся текущий ввод, иначе берётся сохранённый черновик.
                    val draft = when {
                        current.me.answered -> ""
                        // When the same day is refreshed quietly, the user's current typing is
                        // kept; otherwise the draft saved for that day is used, falling back to
                        // the draft already on screen.
                        quiet && ui.day?.day == received.day -> ui.draft
                        else -> prefs.getString(draftKey(received.day), ui.draft).orEmpty()
                    }
                    ui.copy(day = merged, draft = draft, loading = false, offline = false, notice = null)
                }
            } catch (e: PairOfflineError) {
                if (!quiet) _daily.update {
                    it.copy(
                        loading = false,
                        offline = true,
                        day = it.day ?: cachedToday(),
                    )
                }
            } catch (e: PairApiError) {
                if (!quiet) _daily.update { it.copy(loading = false, error = dailyError(e)) }
            }
        }
    }

    /** Сохранить день для офлайн-показа, без содержимого ответов. */
    private fun storeOffline(current: DailyDay) {
        // Answers, reactions and the revealed flag are cleared, so the offline cache never holds
        // answer content.
        val fresh = current.copy(
            me = current.me.copy(answer = null, reaction = null),
            partner = current.partner?.copy(answer = null, reaction = null),
            revealed = false,
        )
        prefs.edit().putString("offline_day", offlineJson.encodeToString(DailyDay.serializer(), fresh)).apply()
    }

    /** Кэш валиден только в свой день: вчерашний ответ не становится сегодняшним. */
    private fun cachedToday(): DailyDay? = runCatching {
        // Missing or unparsable JSON yields null through runCatching, and takeIf drops a cache
        // whose day differs from ReminderRules.today().
        prefs.getString("offline_day", null)
            ?.let { offlineJson.decodeFromString(DailyDay.serializer(), it) }
            ?.takeIf { it.day == ReminderRules.today() }
    }.getOrNull()
}
