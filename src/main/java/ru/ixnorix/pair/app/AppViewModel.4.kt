/*
 * Drives the app's top-level screen after sign-in and when a pair is opened. It reads the
 * account's pairs from the server and the remembered pair id from shared preferences. From these
 * it either closes the app, shows an entry step, or opens a pair. Opening a pair tells the server,
 * stores the pair's id under last_pair_id, and then either resumes an interrupted setup or shows
 * Home and starts the dependent loads. The _screen flow is the one output every path writes to.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.AccountPair
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError
import ru.ixnorix.pair.app.ui.RuText

class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal val api = PairAppApi()
    /**
     * These preferences keep last_pair_id across launches, and afterSignIn uses it to pick which
     * pair to reopen.
     */
    internal val prefs = application.getSharedPreferences("pair_app_sync", Context.MODE_PRIVATE)
    internal val _screen = MutableStateFlow<AppScreen>(AppScreen.Loading)
    private val test: TestFlow
    private val map: MapFlow
    private val together: TogetherFlow
    private val moments = MomentStore(application)
    private val _myPairs = MutableStateFlow<List<AccountPair>>(emptyList())
    private val _pairSince = MutableStateFlow("")
    private val _moments = MutableStateFlow<List<Moment>>(emptyList())
    private val setup: SetupFlow

    /**
     * После входа: по парам аккаунта открывает прежнюю пару, ведёт к переключению
     * на пару по ссылке или показывает нужный шаг экрана входа.
     */
    private suspend fun afterSignIn(withLegal: EntryState) {
        try {
            val pairs = api.accountPairs().pairs
            val lastPair = prefs.getString("last_pair_id", null)
            // This case is a user who is not joining and whose account now has no pairs but still
            // remembers one locally. It is handled before _myPairs is updated, so the list is left
            // as it was.
            if (!withLegal.joining && pairs.isEmpty() && lastPair != null) {
                forgetPair(lastPair)
                _screen.value = AppScreen.Closed
                return
            }
            _myPairs.value = pairs
            // Legal documents already carried in the entry state are reused, and the catalog is
            // fetched only when they are null.
            val legalDocs = withLegal.legal ?: api.catalog().legalDocuments
            if (withLegal.joining && pairs.isNotEmpty() && !withLegal.returnHome) {
                // Пришли по ссылке, а у аккаунта уже есть пары — экран переключения.
                _screen.value = AppScreen.Entry(
                    joinContext(withLegal).copy(step = EntryStep.SWITCH, legal = legalDocs, busy = false, pairId = null),
                )
                return
            }
            // This block is reached when the user is not joining, or is joining with no pairs. A
            // join with existing pairs and returnHome set skips it and falls through to the SWITCH
            // screen and switchGo at the end.
            if (!withLegal.joining || pairs.isEmpty()) {
                if (!withLegal.joining && pairs.isNotEmpty()) {
                    // Прежняя пара, иначе первая с обоими участниками, иначе просто первая.
                    val pair = pairs.firstOrNull { it.pairId == prefs.getString("last_pair_id", null) }
                        ?: pairs.firstOrNull { it.members >= 2 }
                        ?: pairs.first()
                    _pairSince.value = RuText.dayMonth(pair.createdAt)
                    openPair(pair.pairId)
                    return
                }
                // Without personal-data consent the step is always CONSENT first. For example, a
                // joining user who has consented and has no pairs gets ABOUT.
                val nextStep = when {
                    !withLegal.personalDataConsent -> EntryStep.CONSENT
                    withLegal.joining || withLegal.intentCreate || pairs.isEmpty() -> EntryStep.ABOUT
                    else -> EntryStep.CHOOSE
                }
                _screen.value = AppScreen.Entry(
                    withLegal.copy(step = nextStep, legal = legalDocs, busy = false, pairId = null, signedIn = true),
                )
                return
            }
            _screen.value = AppScreen.Entry(
                joinContext(withLegal).copy(step = EntryStep.SWITCH, legal = legalDocs, busy = false, pairId = null),
            )
            switchGo()
        } catch (_: PairOfflineError) {
            // Offline errors give Failed(true), and any other API error except 401 gives
            // Failed(false).
            _screen.value = AppScreen.Failed(true)
        } catch (error: PairApiError) {
            // 401: вход недействителен → заново.
            _screen.value = if (error.status == 401) AppScreen.Entry(EntryState()) else AppScreen.Failed(false)
        }
    }

    /**
     * Открыть пару: отметить её на сервере, запомнить и показать её экран — или
     * незавершённую настройку, если первое открытие прервалось.
     */
    internal suspend fun openPair(pairId: String) {
        // If this server call throws, last_pair_id is left unchanged and the exception reaches the
        // caller.
        api.openPair(pairId)
        prefs.edit().putString("last_pair_id", pairId).apply()
        val state = api.pairState(pairId)
        // An interrupted setup takes precedence, and Home and all the loads below are skipped.
        if (setup.interrupted(pairId)) {
            setup.start(state, setup.joiningOf(pairId))
            _screen.value = AppScreen.Setup
            return
        }
        Reminders.setPartnerJoined(getApplication(), state.partnerJoined)
        _screen.value = AppScreen.Home(state)
        refreshDaily()
        test.load(true)
        map.load(true)
        together.reset()
        together.load()
        together.resumeOrder()
        refreshMyPairs()
        // Moments come from the local store for this pair and replace any list shown for a
        // previous pair.
        _moments.value = moments.read(pairId)
        loadPhotos(pairId)
        loadArchive()
        Reminders.schedule(getApplication())
    }

    /**
     * This does nothing when no pair is current. A failed fetch is ignored, so the screen keeps
     * its last state and applyPair runs only on success.
     */
    fun refreshPair() {
        val id = pairId() ?: return
        viewModelScope.launch { runCatching { api.pairState(id) }.onSuccess { applyPair(id, it) } }
    }

}
