/*
 * Drives the pair app's top-level state: the startup session check, pair switching and the shared
 * UI flows that screens observe. start() launches resolveSession(), which picks Entry, Failed or
 * the signed-in path from the api.me() result and any stored invite code. The per-feature flow
 * objects share this view model's scope and read the current pair through pairId(), so they always
 * follow whichever pair is open. TestFlow, GameFlow and QuizFlow each write their own field of the
 * shared DecksUi state. switchPair() must clear all of this per-pair state before opening another
 * pair.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.ixnorix.pair.app.net.AccountPair
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError
import ru.ixnorix.pair.app.ui.RuText

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api = PairAppApi()
    /**
     * Stores "pending_invite_code", which decides where startup goes, and "offline_day", which is
     * cleared on every pair switch.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("pair_app", Context.MODE_PRIVATE)

    private val _screen = MutableStateFlow<AppScreen>(AppScreen.Starting)
    private val _tab = MutableStateFlow(Tab.TODAY)

    private val _daily = MutableStateFlow(DailyUi())

    private val _decks = MutableStateFlow(DecksUi())

    /**
     * The test, game and quiz flows each replace only their own field of _decks with copy(), so
     * their updates don't overwrite one another.
     */
    private val test = TestFlow(
        app = application,
        viewModelScope = viewModelScope,
        isFresh = { isFresh() },
        applyTestList = { _decks.value = _decks.value.copy(tests = it) },
    )

    /**
     * The pair id is passed as a function, not a value, so each call reads the pair that is
     * current at that moment.
     */
    private val map = MapFlow(application, api, ::pairId, viewModelScope)

    private val talk = TalkFlow(application, api, ::isFresh, ::pairId, viewModelScope)

    private val mood = MoodFlow(application, api, viewModelScope) { pairId() }

    private val together = TogetherFlow(application, api, viewModelScope) { pairId() }

    private val game = GameFlow(
        app = application,
        viewModelScope = viewModelScope,
        isFresh = { isFresh() },
        currentPairId = { pairId() },
        applyPromptList = { _decks.value = _decks.value.copy(game = it) },
    )

    private val weeks = WeeksFlow(application, api, viewModelScope) { pairId() }

    private val season = SeasonFlow(application, api, viewModelScope) { pairId() }

    private val quiz = QuizFlow(
        app = application,
        viewModelScope = viewModelScope,
        isFresh = { isFresh() },
        currentPairId = { pairId() },
        applyList = { _decks.value = _decks.value.copy(quiz = it) },
    )

    private val dates = DatesFlow(application, api, viewModelScope) { pairId() }

    private val _moments = MutableStateFlow<List<Moment>>(emptyList())

    val reminders: StateFlow<ReminderSettings> = MutableStateFlow(ReminderSettings())

    val settings: StateFlow<AppSettings> = MutableStateFlow(AppSettings())

    val showInvite: StateFlow<Boolean> = MutableStateFlow(false)

    private val _pairSince = MutableStateFlow("")
    val pairSince: StateFlow<String> = _pairSince

    val browserUrl: StateFlow<String?> = MutableStateFlow(null)

    // The account's pairs, shown in the pair switcher.
    private val _myPairs = MutableStateFlow<List<AccountPair>>(emptyList())
    val myPairs: StateFlow<List<AccountPair>> = _myPairs

    fun start() {
        // Sets Starting again before the check, so a second call to start() also shows the startup
        // state until resolveSession() finishes.
        _screen.value = AppScreen.Starting
        viewModelScope.launch { resolveSession() }
    }

    // Checks the stored session: a valid account continues to the pending invite or the signed-in flow;
    // a rejected token (401/403) goes back to entry, any other error shows the failure screen.
    private suspend fun resolveSession() {
        // Read once before the network call, so every branch below sees the same invite code.
        val pendingInvite = prefs.getString("pending_invite_code", null)
        try {
            api.me()
        } catch (error: PairApiError) {
            // For example, status 401 leads to the entry screen, while 500 leads to Failed(offline
            // = false).
            val staleToken = error.status == 401 || error.status == 403
            if (!staleToken) {
                _screen.value = AppScreen.Failed(offline = false)
                return
            }
            _screen.value = AppScreen.Entry(withAuthConfig(EntryState()))
            if (pendingInvite != null && staleToken) previewInvite(pendingInvite)
            return
        } catch (error: PairOfflineError) {
            _screen.value = AppScreen.Failed(offline = true)
            return
        }
        // With a valid account and an invite code still stored, the user goes to the invite-code
        // step instead of the normal signed-in flow.
        if (pendingInvite != null) {
            setEntry(joinContext(EntryState(step = EntryStep.INVITE_CODE, returningOnDevice = true)))
            previewInvite(pendingInvite)
        } else {
            afterSignIn(EntryState())
        }
    }

    // Loads the account's pairs for the switcher and fills in the current pair's start date.
    // Failures are ignored.
    private fun refreshMyPairs() {
        viewModelScope.launch {
            runCatching { api.accountPairs().pairs }.onSuccess { pairs ->
                _myPairs.value = pairs
                // _pairSince changes only if the current pair is in the returned list; otherwise
                // it keeps its earlier value.
                pairs.firstOrNull { it.pairId == pairId() }?.let {
                    _pairSince.value = RuText.dayMonth(it.createdAt)
                }
            }
        }
    }

    // Switches to another of the account's pairs: resets all per-pair UI and the widget caches first,
    // then opens the target pair.
    fun switchPair(pairId: String) {
        // Choosing the pair that is already open does nothing, so its UI is not reset.
        if (pairId == pairId()) return
        viewModelScope.launch {
            // The reset runs before openPair so the old pair's data never shows under the new
            // pair. If opening fails, the Failed screen appears and is marked offline only for
            // PairOfflineError.
            resetPairUi()
            runCatching { openPair(pairId) }.onFailure {
                _screen.value = AppScreen.Failed(offline = it is PairOfflineError)
            }
        }
    }

    private fun resetPairUi() {
        // Removing this key keeps the stored value from carrying over to the next pair.
        prefs.edit().remove("offline_day").apply()
        _daily.value = DailyUi()
        _decks.value = DecksUi()
        _moments.value = emptyList()
        test.reset()
        map.reset()
        talk.reset()
        game.reset()
        weeks.reset()
        season.reset()
        quiz.reset()
        dates.reset()
        mood.reset()
        together.reset()
        Widgets.clear(getApplication())
        // The switch always lands on the Today tab.
        _tab.value = Tab.TODAY
    }

}
