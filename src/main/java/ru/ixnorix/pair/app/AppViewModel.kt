/*
 * Central Android view model that holds the app's observable state as StateFlows and builds one
 * feature flow per section. All the flows share one api client, one SharedPreferences file and
 * viewModelScope, and each reads the current pair through the same pairId() lambda. Some flows get
 * completion callbacks that cross sections: finishing the test refreshes the pair and reloads the
 * map, a shared map or an accepted date adds a moment to pair memory, and finishing setup stores
 * the pair id. The init block calls start() and then mirrors the "together" section's since value
 * into pairSince.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.net.AccountPair
import ru.ixnorix.pair.app.net.DailyDay
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.LegalDocuments
import ru.ixnorix.pair.app.net.MapResponse
import ru.ixnorix.pair.app.net.OnboardingMeRequest
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairConsentRequest
import ru.ixnorix.pair.app.net.PairCreated
import ru.ixnorix.pair.app.net.PairOfflineError
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.app.ui.DaysStrip
import ru.ixnorix.pair.app.ui.RuText
import ru.ixnorix.pair.product.ProductWebNavigationPolicy
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/**
 * Preference key for an invite code kept for later. Every path that drops the invite removes it,
 * so an old code does not come back.
 */
const val PENDING_INVITE_KEY = "pending_invite_code"
class AppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One api client and one prefs file are handed to every feature flow below, so they all see
     * the same server session and stored settings.
     */
    internal val api = PairAppApi()
    internal val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Internal so that other code in the module can switch screens, while the UI only reads
     * screen; it begins at Starting until start() or later code sets it.
     */
    internal val _screen = MutableStateFlow<AppScreen>(AppScreen.Starting)
    val screen = _screen.asStateFlow()

    private val _tab = MutableStateFlow(Tab.TODAY)
    val tab = _tab.asStateFlow()

    private val _daily = MutableStateFlow(DailyUi())
    val daily = _daily.asStateFlow()

    internal val _decks = MutableStateFlow(DecksUi())
    val decks = _decks.asStateFlow()
    private var deckJob: Job? = null

    /**
     * When the test finishes, the callback runs refreshPair() first and then map.load(true), so
     * the map reload follows the pair refresh.
     */
    val test = TestFlow(api, prefs, viewModelScope, { pairId() }, { refreshPair(); map.load(true) })

    /** Когда карта пары готова, она попадает в память пары. */
    val map = MapFlow(api, viewModelScope, { pairId() }, { data: MapResponse ->
        if (data.shared) pairId()?.let { id ->
            _moments.value = moments.add(
                id, listOf(Moment("map-ready", ReminderRules.today(), "Карта пары", "dreams")),
            )
        }
    })

    val talk = TalkFlow(api, viewModelScope, { pairId() }, { map.load(true) })

    val mood = MoodFlow(api, viewModelScope, { pairId() })

    val together = TogetherFlow(api, viewModelScope, prefs, { pairId() })

    /**
     * Returns null when there is no current pair id; otherwise each call builds a new GameSync for
     * that pair and the given kind.
     */
    fun gameSync(kind: String): GameSync? = pairId()?.let { GameSync(api, it, kind) }

    val game = GameFlow(api, viewModelScope, { pairId() })

    val quiz = QuizFlow(api, viewModelScope, { pairId() })

    val weeks = WeeksFlow(api, viewModelScope, { pairId() })

    val season = SeasonFlow(api, viewModelScope, { pairId() })

    /** Принятое свидание попадает в память пары и ставит напоминание. */
    val dates = DatesFlow(api, viewModelScope, { pairId() }, { invite, idea ->
        pairId()?.let { id ->
            _moments.value = moments.add(
                id,
                listOf(
                    Moment(
                        "date-${invite.id}", invite.at.take(10),
                        "Свидание: ${idea?.title ?: "вдвоём"}", idea?.cover ?: "date",
                    ),
                ),
            )
        }
        // Напоминание о свидании идёт по переключателю этой встречи.
        Reminders.scheduleDate(
            getApplication(), invite.id, DateRules.parse(invite.at).timeInMillis,
            prefs.getBoolean("date_remind_" + invite.id, true),
        )
    })
    /**
     * The memory flow starts empty, and the map and dates callbacks replace it with the list that
     * moments.add returns for the pair.
     */
    private val moments = MomentStore(prefs)
    private val _moments = MutableStateFlow<List<Moment>>(emptyList())
    val memory = _moments.asStateFlow()

    private val _personal = MutableStateFlow(Reminders.personal(application))
    val personal: StateFlow<Boolean> = _personal.asStateFlow()

    /**
     * True when any string is stored under KEY_B1, which means it is read once when the view model
     * is created.
     */
    private val _safetyAnswered = MutableStateFlow(prefs.getString(KEY_B1, null) != null)
    val safetyAnswered = _safetyAnswered.asStateFlow()

    /**
     * requestSafety raises this flag and safetyAsked lowers it, so the UI should call safetyAsked
     * after it shows the question.
     */
    private val _askSafety = MutableStateFlow(false)
    val askSafety = _askSafety.asStateFlow()

    private val _deckRequest = MutableStateFlow<String?>(null)
    val deckRequest = _deckRequest.asStateFlow()

    private val _reminders = MutableStateFlow(Reminders.read(application))
    val reminders = _reminders.asStateFlow()

    private val _settings = MutableStateFlow(readSettings())
    val settings = _settings.asStateFlow()

    private val _showInvite = MutableStateFlow(false)
    val showInvite = _showInvite.asStateFlow()

    private val _pairSince = MutableStateFlow<String?>(null)
    val pairSince = _pairSince.asStateFlow()

    /**
     * Defaults to true when nothing is stored for this invite. It uses the same per-invite key
     * that the dates callback reads when it schedules the reminder.
     */
    fun dateReminder(inviteId: String): Boolean =
        prefs.getBoolean("date_remind_" + inviteId, true)

    fun setDateReminder(inviteId: String, at: String, on: Boolean) {
        // The choice is saved first and then the reminder is rescheduled with it; `on` = false
        // passes the off state to Reminders.scheduleDate.
        prefs.edit().putBoolean("date_remind_" + inviteId, on).apply()
        Reminders.scheduleDate(getApplication(), inviteId, DateRules.parse(at).timeInMillis, on)
    }

    /** Напоминание за неделю до каждой даты пары, в 10:00. */
    fun schedulePairDates(data: DatesOverview) {
        val now = java.util.Calendar.getInstance()
        val times = data.dates.map { day ->
            (now.clone() as java.util.Calendar).apply {
                // Shifts today by the days until the date minus seven, then sets the time to
                // 10:00:00. For example, a date 10 days away gives today + 3 days at 10:00, while
                // a date 3 days away gives a moment four days in the past.
                add(java.util.Calendar.DAY_OF_YEAR, DateRules.daysUntil(day, now) - 7)
                set(java.util.Calendar.HOUR_OF_DAY, 10)
                set(java.util.Calendar.MINUTE, 0)
                set(java.util.Calendar.SECOND, 0)
            }.timeInMillis
        }
        // The reminders are enabled only when both remindWeek and togetherOpen are true; otherwise
        // the computed times are passed with the flag off.
        Reminders.schedulePairDates(getApplication(), times, data.remindWeek && data.togetherOpen)
    }

    /**
     * Holds a URL waiting to be opened. It stays set until browserOpened clears it, so a new
     * collector would receive the same URL again.
     */
    private val _browserUrl = MutableStateFlow<String?>(null)
    val browserUrl = _browserUrl.asStateFlow()


    fun safetyAnswer(): String? = prefs.getString(KEY_B1, null)

    fun requestDeck(id: String?) {
        // Passing null clears the pending deck request.
        _deckRequest.value = id
    }

    fun requestSafety() {
        _askSafety.value = true
    }

    fun safetyAsked() {
        _askSafety.value = false
    }

    private val _myPairs = MutableStateFlow<List<AccountPair>>(emptyList())
    val myPairs = _myPairs.asStateFlow()

    /** Одноразовый кадр после вступления партнёра в пару: (имя партнёра, пол). */
    private val _joinedNotice = MutableStateFlow<Pair<String, String>?>(null)
    val joinedNotice: StateFlow<Pair<String, String>?> = _joinedNotice
    fun joinedSeen() { _joinedNotice.value = null }

    // Шаг «Настройка» в онбординге; при выборе пары включаем подсказку и подгружаем пару.
    val setup = SetupFlow(api, prefs, viewModelScope, { pairId ->
        prefs.edit().putString(KEY_PAIR, pairId).apply()
        _todayHint.value = true
        // Loading runs in its own coroutine, so the selection callback returns at once.
        viewModelScope.launch {
            setupPair(pairId)
        }
    })

    private val _photos = MutableStateFlow(PairPhotos())
    val photos = _photos.asStateFlow()

    private val _wishes = MutableStateFlow<Set<String>>(emptySet())
    val wishes = _wishes.asStateFlow()

    private val _todayHint = MutableStateFlow(false)
    val todayHint = _todayHint.asStateFlow()

    /**
     * Ignores JSON keys that have no matching property instead of failing the decode.
     */
    private val offlineJson: Json = Json { ignoreUnknownKeys = true }

    private val _openRequest = MutableStateFlow<String?>(null)
    val openRequest = _openRequest.asStateFlow()

    init {
        start()
        // Следим за разделом «Вместе» и переносим его изменения сюда.
        viewModelScope.launch {
            // Because of distinctUntilChanged, changes to other fields of together.ui do not write
            // to pairSince. The collection runs for as long as viewModelScope lives.
            together.ui
                .map { it.since }
                .distinctUntilChanged()
                .collect { _pairSince.value = it }
        }
    }

    /*
     * Drives the pair app's top-level state: the startup session check, pair switching and the shared
     * UI flows that screens observe. start() launches resolveSession(), which picks Entry, Failed or
     * the signed-in path from the api.me() result and any stored invite code. The per-feature flow
     * objects share this view model's scope and read the current pair through pairId(), so they always
     * follow whichever pair is open. switchPair() must clear all of this per-pair state before opening
     * another pair.
     */
    fun start() {
        // Sets Starting again before the check, so a second call to start() also shows the startup
        // state until resolveSession() finishes.
        _screen.value = AppScreen.Starting
        // Posted rather than run at once: a join link that the activity hands on in the same onCreate
        // (openInviteLink while Starting) is stored before resolveSession reads it.
        viewModelScope.launch(Dispatchers.Main) { resolveSession() }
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

    /*
     * Loads the account's pairs through the network client and picks an active one using a pair id
     * remembered in private preferences. It then merges that pair's onboarding profile and photo into
     * an entry-form state. Fetched pairs are kept in a state flow. Starting partner-code entry builds
     * a fresh entry state from the pair the home screen shows.
     */
    // Fills the entry state from the user's pairs, onboarding profile and photo.
    private suspend fun joinContext(state: EntryState): EntryState {
        // Any network failure counts as having no pairs, so the state is returned unchanged.
        val pairs = runCatching { api.accountPairs().pairs }.getOrDefault(emptyList())
        if (pairs.isEmpty()) return state
        _myPairs.value = pairs
        val lastId = prefs.getString("last_pair_id", null)
        // Only pairs with fewer than two members can still be joined or replaced.
        val availableForJoin = pairs.filter { it.members < 2 }
        // An explicit id wins, then the remembered pair if still joinable, then the sole joinable
        // pair; two joinable pairs with neither remembered give null.
        val replaceId = state.replacePairId
            ?: availableForJoin.firstOrNull { it.pairId == lastId }?.pairId
            ?: availableForJoin.singleOrNull()?.pairId
        // The list is non-empty here, so first() cannot throw.
        val active = pairs.firstOrNull { it.pairId == lastId } ?: pairs.first()
        val pairState = runCatching { api.pairState(active.pairId) }.getOrNull()
        val me = runCatching { api.onboarding(active.pairId).me }.getOrNull()
        // "1990-05-17" becomes Triple(1990, 5, 17); any other shape gives null, keeping the
        // existing birth.
        val birth = me?.birthDate?.split("-")?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 }
            ?.let { Triple(it[0], it[1], it[2]) }
        val photo = if (me?.hasPhoto == true) {
            runCatching { api.photo(active.pairId, me.memberId) }.getOrNull()
        } else {
            null
        }
        val resolvedName = me?.displayName?.takeIf { it.isNotBlank() }
            ?: pairState?.displayName
            ?: ""
        return state.copy(
            personalDataConsent = state.personalDataConsent || resolvedName.isNotBlank(),
            replacePairId = replaceId,
            prefillName = resolvedName.ifBlank { state.prefillName },
            prefillGender = me?.gender?.takeIf { it == "male" || it == "female" } ?: pairState?.gender ?: state.prefillGender,
            birth = birth ?: state.birth,
            photo = photo ?: state.photo,
            joinRequested = true,
            returnHome = true,
        )
    }

    fun enterPartnerCode() {
        val current = screen.value as? AppScreen.Home
        val activePair = current?.pair
        // Only a pair whose partner hasn't joined yet is offered for replacement.
        val replacePairId = activePair?.takeIf { !it.partnerJoined }?.pairId
        setEntry(
            EntryState(
                step = EntryStep.INVITE_CODE,
                joinRequested = true,
                returnHome = activePair != null,
                replacePairId = replacePairId,
                prefillName = activePair?.displayName ?: "",
                prefillGender = activePair?.gender,
            )
        )
    }

    /*
     * Drives the app's top-level screen after sign-in and when a pair is opened. It reads the
     * account's pairs from the server and the remembered pair id from shared preferences. From these
     * it either closes the app, shows an entry step, or opens a pair. Opening a pair tells the server,
     * stores the pair's id under last_pair_id, and then either resumes an interrupted setup or shows
     * Home and starts the dependent loads. The _screen flow is the one output every path writes to.
     */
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

    /*
     * Runs the app's entry screen and social sign-in, and keeps the home screen's pair data in step
     * with the server. All UI state lives in one screen flow holding either an Entry or a Home value.
     * entry() and setEntry() read and replace the Entry state, so each sign-in step writes back an
     * immutable copy. Social sign-in has two halves: startSocial gets an authorization URL and
     * publishes it to the browser flow, and completeSocialLink later handles the returning link,
     * verifies it and then calls afterSignIn. One-shot values stay set until the UI calls
     * browserOpened or joinedSeen.
     */
    private fun applyPair(pairId: String, s: PairState) {
        // Updates for another pair, or any that arrive while the Home screen is not showing, are
        // dropped.
        if (pairId() != pairId) return
        val cur = _screen.value
        if (cur !is AppScreen.Home) return
        Reminders.setPartnerJoined(getApplication(), s.partnerJoined)
        Reminders.setPartnerName(getApplication(), s.partnerDisplayName, s.partnerGender)
        // The notice fires only when partnerJoined changes from false to true. Later updates with
        // the flag already true leave it alone, and a blank name falls back to a default label.
        if (!cur.pair.partnerJoined && s.partnerJoined) {
            val n = s.partnerDisplayName.ifBlank { "Партнёр" }
            _joinedNotice.value = n to s.partnerGender.orEmpty()
        }
        _screen.value = cur.copy(pair = s)
    }

    // ── Вход / онбординг ─────────────────

    private suspend fun withAuthConfig(s: EntryState): EntryState {
        // If the auth config fails, the earlier flags are kept and the step goes on. A catalog
        // failure leaves legal null, so the next call fetches it again.
        val withFlags = try {
            val cfg = api.authConfig()
            s.copy(yandexEnabled = cfg.yandexEnabled, vkEnabled = cfg.vkEnabled)
        } catch (_: Throwable) { s }
        // Тексты согласий подгружаются, только если их ещё нет.
        if (withFlags.legal != null) return withFlags
        return withFlags.copy(legal = try { api.catalog().legalDocuments } catch (_: Throwable) { null })
    }

    /** Вход через соцсеть. Без согласия на обработку данных сайт входа не открывается. */
    fun startSocial(provider: String) {
        // Unknown providers are ignored without any message.
        if (provider != "yandex" && provider != "vk") return
        if (!entry().personalDataConsent) {
            setEntry(entry().copy(
                hint = "Отметьте согласие - без него мы не сможем создать аккаунт."
            ))
            return
        }
        val name = if (provider == "vk") "VK ID" else "Яндекс ID"
        val enabled = if (provider == "vk") entry().vkEnabled else entry().yandexEnabled
        if (!enabled) {
            setEntry(entry().copy(hint = "Вход через $name сейчас не работает. Войдите по почте - это минута."))
            return
        }
        // Clears both error fields before the request so that old messages disappear while it
        // loads.
        setEntry(entry().copy(socialLoading = true, socialError = null, hint = null))
        PairAnalytics.report("onb_login", mapOf("method" to provider))
        viewModelScope.launch {
            try {
                val out = api.startSocial(provider)
                val url = out.authorizeUrl
                // A missing URL, or one the policy does not accept as social authorization, is
                // treated as a failure. Only an accepted URL reaches the browser flow.
                if (url == null || !ProductWebNavigationPolicy.isSocialAuthorization(url)) {
                    setEntry(entry().copy(socialLoading = false, socialError = "Вход через $name сейчас недоступен."))
                    return@launch
                }
                setEntry(entry().copy(socialLoading = false))
                _browserUrl.value = url
            } catch (_: Exception) {
                setEntry(entry().copy(socialLoading = false, socialError = "Вход через $name сейчас недоступен."))
            }
        }
    }
    fun browserOpened() { _browserUrl.value = null }

    /** Возврат по ссылке соцвхода: сервер проверяет challengeId и токен, затем выполняется вход. */
    fun completeSocialLink(link: String): Boolean {
        // Returns false for links that do not parse as social returns, so the caller can handle
        // them another way. A true result means verification continues asynchronously.
        val out = EmailLink.parseSocial(link, "https://app.duo.example") ?: return false
        setEntry(entry().copy(socialLoading = true, socialError = null))
        viewModelScope.launch {
            try {
                api.verifySocial(out.provider, out.challengeId, out.token)
                afterSignIn(entry().copy(socialLoading = false))
            } catch (e: Exception) {
                // Any verification failure sends the user back to the EMAIL step with an error.
                setEntry(entry().copy(
                    step = EntryStep.EMAIL, socialLoading = false,
                    socialError = "Не получилось войти. Попробуйте ещё раз."
                ))
            }
        }
        return true
    }

    /**
     * Outside the entry screen this returns a default EntryState, so copies made from it start
     * from default values.
     */
    private fun entry(): EntryState = (_screen.value as? AppScreen.Entry)?.state ?: EntryState()

    private fun setEntry(s: EntryState) {
        // prevStep is null when coming from a non-entry screen, so the first setEntry after Home
        // always reports a view. setEntry also replaces a Home screen with Entry.
        val prevStep = (_screen.value as? AppScreen.Entry)?.state?.step
        _screen.value = AppScreen.Entry(s)
        // Просмотр шага отправляется в аналитику только при смене шага.
        if (prevStep != s.step) {
            PairAnalytics.report("onb_view", mapOf("step" to s.step.name.lowercase(Locale.ROOT)))
        }
    }

    fun entryStart() {
        // Clears err, toast and socialError and sets started. Moving to EMAIL from a different
        // step sends one onb_view event.
        setEntry(entry().copy(step = EntryStep.EMAIL, error = null, toast = null, socialError = null, started = true))
    }

    /*
     * Runs the sign-in and invite flow by copying the current EntryState with a new step, error or
     * flags, and also reloads data after a payment. Every handler reads the state with entry() and
     * writes it back with setEntry(), so each change builds on the latest state, including the writes
     * made after a network call returns. A cleaned pair code goes from openInviteLink to
     * previewInvite. It is saved under PENDING_INVITE_KEY while the screen is Starting, or after the
     * server preview succeeds. It is removed again on sign-out, on skip, when it is the user's own
     * code, or on a 404.
     */
    /**
     * Consent is required. Without it only consentError is set and the step does not change. The
     * EMAIL step is reached with creating false when joining by invite and true otherwise.
     */
    fun entryEmail() {
        val e = entry()
        if (!e.personalDataConsent) {
            setEntry(e.copy(hint = "Отметьте согласие - без него мы не сможем создать аккаунт."))
            return
        }
        setEntry(e.copy(
            step = EntryStep.EMAIL,
            error = null,
            intentCreate = !e.joining,
        ))
    }

    /**
     * Plain sign-in clears joinCode, inviter and creating, so no invite data carries into the
     * email step.
     */
    fun entrySignIn() {
        setEntry(entry().copy(step = EntryStep.EMAIL, inviteCode = null, inviterName = null, error = null, intentCreate = false))
    }

    /** К вводу кода приглашения. */
    fun entryHaveCode() { setEntry(entry().copy(step = EntryStep.INVITE_CODE, error = null)) }

    fun chooseCreate() {
        setEntry(entry().copy(step = EntryStep.CONSENT, inviteCode = null, error = null, intentCreate = true))
    }

    /** Выйти из аккаунта. */
    fun entrySignOut() {
        // runCatching swallows logout failures, so the pending code is still removed and the state
        // still resets to EMAIL when offline.
        viewModelScope.launch {
            runCatching { api.logout() }
            prefs.edit().remove(PENDING_INVITE_KEY).apply()
            setEntry(withAuthConfig(EntryState(step = EntryStep.EMAIL)))
        }
    }

    /** Пропустить приглашение: отложенный код забывается. */
    fun entryNotNow() {
        // The pending code is removed before the branching, so every exit below forgets it. A
        // signed-in user gets a fresh CHOOSE state that keeps only legal and signedIn. Everyone
        // else gets ONBOARDING with only the yandex and vk flags kept.
        prefs.edit().remove(PENDING_INVITE_KEY).apply()
        val e = entry()
        if (e.returnHome) { start(); return }
        // Уже вошёл - скип ведёт к выбору.
        if (e.signedIn) {
            setEntry(EntryState(step = EntryStep.CHOOSE, legal = e.legal, signedIn = true))
            return
        }
        setEntry(
            EntryState(
                step = EntryStep.ONBOARDING, yandexEnabled = e.yandexEnabled, vkEnabled = e.vkEnabled,
            )
        )
    }

    /**
     * ONBOARDING, CHOOSE, ABOUT and UNDER_AGE ignore back. EMAIL and CONSENT go back to
     * JOIN_PREVIEW while joining. SWITCH goes through entryNotNow, so it also forgets the pending
     * code.
     */
    fun entryBack() {
        val e = entry()
        when (e.step) {
            EntryStep.ONBOARDING, EntryStep.CHOOSE -> {}
            EntryStep.EMAIL ->
                setEntry(e.copy(step = if (e.joining) EntryStep.JOIN_PREVIEW else EntryStep.ONBOARDING, error = null))
            EntryStep.CODE -> setEntry(e.copy(step = EntryStep.EMAIL, error = null))
            EntryStep.SWITCH -> entryNotNow()
            EntryStep.CONSENT -> setEntry(e.copy(
                step = if (e.joining) EntryStep.JOIN_PREVIEW else EntryStep.CHOOSE, error = null
            ))
            EntryStep.PHOTO -> setEntry(e.copy(step = EntryStep.ABOUT, error = null))
            EntryStep.GENDER -> setEntry(e.copy(step = EntryStep.PHOTO, error = null))
            EntryStep.INVITE_CODE -> {
                if (e.returnHome) { start(); return }
                setEntry(e.copy(
                    step = if (e.signedIn) EntryStep.CHOOSE else EntryStep.ONBOARDING,
                    error = null,
                ))
            }
            EntryStep.JOIN_PREVIEW -> {
                // When the preview was reached with returnHome set, back works like skip and drops
                // the code.
                if (e.returnHome) { entryNotNow(); return }
                setEntry(e.copy(step = EntryStep.INVITE_CODE, error = null))
            }
            EntryStep.ABOUT, EntryStep.UNDER_AGE -> {}
        }
    }

    /** Возврат из оплаты: проверить заказ и перезагрузить данные. */
    fun paymentReturned(failed: Boolean = false) {
        // The order is checked first, then together, map (with true) and the pair are reloaded.
        together.checkOrder(failed)
        together.load()
        map.load(true)
        refreshPair()
    }

    /** Код из ссылки: пока приложение запускается, чистый код откладывается до конца запуска. */
    fun openInviteLink(rawCode: String) {
        val code = cleanPairCode(rawCode)
        // A code that cleanPairCode rejects is still passed to previewInvite in its raw form,
        // which then shows the 8-character error on the INVITE_CODE step.
        if (code == null) {
            previewInvite(rawCode)
            return
        }
        // While the screen is Starting, the clean code is only stored and no preview request is
        // made here.
        if (screen.value is AppScreen.Starting) {
            prefs.edit().putString(PENDING_INVITE_KEY, code).apply()
            return
        }
        previewInvite(code)
    }

    /** Проверка кода приглашения на сервере и переход к его предпросмотру. */
    fun previewInvite(rawCode: String) {
        // Coming from Home, enterPartnerCode() runs before the code is checked.
        if (screen.value is AppScreen.Home) {
            enterPartnerCode()
        }
        val code = cleanPairCode(rawCode)
        if (code == null) {
            setEntry(entry().copy(step = EntryStep.INVITE_CODE, error = "Проверьте код: в нём 8 букв и цифр."))
            return
        }
        // busy is set before the request and cleared on every outcome below.
        setEntry(entry().copy(busy = true, error = null))
        viewModelScope.launch {
            try {
                // Свой же код пары присоединиться не даёт.
                if (_myPairs.value.any { it.pairCode == code }) {
                    prefs.edit().remove(PENDING_INVITE_KEY).apply()
                    setEntry(entry().copy(
                        step = EntryStep.INVITE_CODE,
                        busy = false,
                        error = "Это код вашей пары. Отправьте его партнёру - присоединиться по нему должен второй человек, со своей почтой.",
                    ))
                    return@launch
                }
                val preview = api.invitePreview(code)
                // The code is saved only after a successful preview. A name the user already typed
                // takes priority over suggestedName, and if both are missing the name is empty.
                prefs.edit().putString(PENDING_INVITE_KEY, code).apply()
                val state = entry()
                val prefillName = entry().prefillName.ifBlank { preview.suggestedName ?: "" }
                setEntry(state.copy(
                    step = EntryStep.JOIN_PREVIEW,
                    inviteCode = code,
                    inviterName = preview.inviterName,
                    busy = false,
                    codeExpires = preview.expiresAt,
                    prefillName = prefillName,
                    inviteGone = false,
                ))
            } catch (e: PairOfflineError) {
                setEntry(entry().copy(
                    step = EntryStep.INVITE_CODE,
                    busy = false,
                    error = "Нет соединения. Попробуйте ещё раз.",
                ))
            } catch (e: PairApiError) {
                // A 404 outside the INVITE_CODE step, for example from a link, shows the preview
                // as expired with joinCode null. A 404 on the INVITE_CODE step shows an error
                // message instead.
                if (entry().step != EntryStep.INVITE_CODE && e.status == 404) {
                    setEntry(entry().copy(
                        step = EntryStep.JOIN_PREVIEW,
                        inviteCode = null,
                        busy = false,
                        inviteGone = true,
                    ))
                    prefs.edit().remove(PENDING_INVITE_KEY).apply()
                    return@launch
                }
                // A 429 shows the wait message and any other status shows the general message.
                // Only a 404 also removes the pending code; other failures keep it.
                setEntry(entry().copy(
                    step = EntryStep.INVITE_CODE,
                    busy = false,
                    error = if (e.status == 429) {
                        "Слишком много попыток. Подождите 10 минут."
                    } else {
                        "Код не подошёл. Проверьте буквы и цифры. Если код старый или по нему уже присоединились - попросите партнёра отправить новый."
                    },
                ))
                if (e.status == 404) {
                    prefs.edit().remove(PENDING_INVITE_KEY).apply()
                }
            }
        }
    }

    /*
     * Runs email sign-in from a view model, keeping progress in an entry state that is read with
     * entry() and written back as a modified copy through setEntry. Each action checks its input
     * first, marks the state as loading, then makes the network call through api in a viewModelScope
     * coroutine. A successful call either hands off to afterSignIn or moves to the next EntryStep, and
     * a failure clears loading and stores an error message. Only the code step needs an earlier call:
     * a code request that supplied the challengeId.
     */
    fun acceptInvite() {
        // Captured before launching, so the offline fallback uses the sign-in flag as it was when
        // the call started.
        val entry = entry()
        viewModelScope.launch {
            val looksSignedIn = try {
                api.me()
                true
            } catch (e: PairOfflineError) {
                // Offline: rely on the cached sign-in state.
                entry.signedIn
            } catch (e: Exception) {
                // Any failure other than being offline counts as signed out and leads to the email
                // step.
                false
            }
            if (looksSignedIn) {
                afterSignIn(entry)
            } else {
                setEntry(entry.copy(step = EntryStep.EMAIL))
            }
        }
    }

    fun requestCode(email: String) {
        PairAnalytics.report("onb_login", mapOf("method" to "email"))
        val trim = email.trim()
        if (!EMAIL.matches(trim)) {
            setEntry(entry().copy(email = trim, error = "Проверьте адрес почты"))
            return
        }
        setEntry(entry().copy(busy = true, error = null, email = trim))
        viewModelScope.launch {
            try {
                val r = api.startEmailLogin(trim)
                // Re-reads the state after the request, so changes made while it ran are kept.
                setEntry(entry().copy(
                    step = EntryStep.CODE,
                    challengeId = r.challengeId,
                    codeSentAt = System.currentTimeMillis(),
                    busy = false,
                ))
            } catch (e: PairOfflineError) {
                setEntry(entry().copy(busy = false, error = "Нет соединения. Попробуйте ещё раз."))
            } catch (e: PairApiError) {
                val msg = when (e.status) {
                    429 -> "Слишком много попыток. Подождите 10 минут."
                    else -> "Не получилось отправить письмо. Попробуйте позже."
                }
                setEntry(entry().copy(busy = false, error = msg))
            }
        }
    }

    fun verifyCode(code: String) {
        val e0 = entry()
        // Without a challenge id no code was requested, so this returns with no state change.
        val cid = e0.challengeId ?: return
        // Accepts exactly six digits, so "123456" passes while "12345" returns silently.
        if (!code.matches(Regex("^\\d{6}$"))) return
        setEntry(e0.copy(busy = true, error = null))
        viewModelScope.launch {
            try {
                api.verifyEmailCode(cid, code)
                afterSignIn(entry().copy(busy = false))
            } catch (e: PairOfflineError) {
                setEntry(entry().copy(busy = false, error = "Нет соединения. Попробуйте ещё раз."))
            } catch (e: PairApiError) {
                val msg = when (e.status) {
                    410 -> "Код устарел. Запросите новый."
                    429 -> "Слишком много попыток. Запросите новый код."
                    else -> "Код не подошёл. Проверьте цифры из письма."
                }
                setEntry(entry().copy(busy = false, error = msg))
            }
        }
    }

    /** Parses an email sign-in link and, if it is valid, completes the login with it. */
    fun completeEmailLink(link: String): Boolean {
        // An unparseable link leaves the state untouched and returns false.
        val parsed = EmailLink.parse(link, "https://links.example") ?: return false
        setEntry(entry().copy(busy = true, error = null))
        viewModelScope.launch {
            try {
                api.verifyEmailLogin(parsed.challengeId, parsed.token)
                afterSignIn(entry().copy(busy = false))
            } catch (e: Exception) {
                setEntry(
                    entry().copy(
                        busy = false,
                        step = EntryStep.EMAIL,
                        error = "Ссылка устарела. Запросите новый код."
                    )
                )
            }
        }
        // True only means the link was accepted; the login result arrives later through the state.
        return true
    }

    /*
     * Runs a sign-up flow as a series of entry steps: consent, name and birth date, an under-age exit,
     * photo, gender and profile completion. Each public method reads the current entry state, checks
     * the input and writes back a copy with either a new step or an error message. A failed check
     * never advances the step. Finishing the profile merges the collected fields into the legal
     * request and sends it from viewModelScope. The same api object is shared with the setup flow,
     * where choosing a pair turns on a hint flag and loads that pair.
     */
    fun setPersonalDataConsent(checked: Boolean) {
        val s = entry()
        // Every toggle clears the current error, and unchecking leaves the current hint as it is.
        setEntry(
            s.copy(
                personalDataConsent = checked,
                error = null,
                // подсказку про согласие убираем, как только галочку поставили
                hint = if (checked && s.hint == "Отметьте согласие - без него мы не сможем создать аккаунт.") null else s.hint,
            )
        )
    }

    fun acceptConsent() {
        val s = entry()
        // Missing consent is reported before unavailable documents, and the step moves to ABOUT
        // only when both checks pass.
        when {
            !s.personalDataConsent -> {
                setEntry(s.copy(error = "Чтобы продолжить, отметьте согласие на обработку персональных данных."))
                return
            }
            legalRequest(s.legal) == null -> {
                setEntry(s.copy(error = "Документы сейчас недоступны. Попробуйте позже."))
                return
            }
        }

        setEntry(s.copy(step = EntryStep.ABOUT, error = null))
    }

    /**
     * Про себя: имя + дата рождения. Возраст вне 0..100 - ошибка, младше 18 - отдельный шаг.
     */
    fun aboutDone(name: String, year: Int, month: Int, day: Int) {
        // Trims the name and collapses runs of whitespace, so "  Anna   Maria " becomes "Anna
        // Maria" and a name of only spaces becomes empty.
        val trimmed = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")
        if (trimmed.isEmpty()) {
            setEntry(entry().copy(error = "Укажите ваше имя."))
            return
        }
        val now = Calendar.getInstance()
        val nowYear = now.get(Calendar.YEAR)
        // Calendar months start at zero, so one is added to compare with the 1-based month
        // argument.
        val nowMonth = now.get(Calendar.MONTH) + 1
        val nowDay = now.get(Calendar.DAY_OF_MONTH)
        // день рождения в этом году еще не наступил - на год меньше
        val age = nowYear - year - if (nowMonth < month || nowMonth == month && nowDay < day) 1 else 0
        // A birth year after the current year gives a negative age, and one over a century ago
        // gives more than 100; both reach the error below. Example: thirty years ago, with the
        // birthday month still ahead, gives 29.
        if (age in 0..100) {
            if (age < 18) {
                // The name is kept but birth is cleared, so switchGo cannot finish the profile
                // from this state.
                setEntry(entry().copy(step = EntryStep.UNDER_AGE, error = null, prefillName = trimmed, birth = null))
                return
            }
            setEntry(
                entry().copy(
                    step = EntryStep.PHOTO,
                    error = null,
                    prefillName = trimmed,
                    birth = Triple(year, month, day),
                )
            )
            return
        }
        setEntry(entry().copy(error = "Проверьте год рождения."))
    }

    /**
     * Младше 18: удаляем аккаунт, выходим и возвращаемся к началу входа.
     */
    fun underAgeDone() {
        viewModelScope.launch {
            // Each call is wrapped on its own, so a failed delete does not block logout, and
            // neither failure blocks the local reset.
            runCatching { api.deleteAccount() }
            runCatching { api.logout() }
            prefs.edit().remove("pending_invite_code").apply()
            setEntry(withAuthConfig(EntryState()))
        }
    }

    fun setPhoto(jpeg: ByteArray?) { setEntry(entry().copy(photo = jpeg)) }

    fun photoDone() {
        setEntry(entry().copy(step = EntryStep.GENDER, error = null))
    }

    /**
     * Если имя, дата рождения и пол уже известны - сразу завершаем профиль, иначе шаг «Про себя».
     */
    fun switchGo() {
        val s = entry()
        val pre = s.prefillName
        // Prefill is used only when birth is already set in this state and the prefilled gender is
        // exactly "male" or "female"; in every other case the step goes to ABOUT.
        if (pre.isBlank() || s.birth == null ||
            (s.prefillGender != "male" && s.prefillGender != "female")
        ) {
            setEntry(s.copy(step = EntryStep.ABOUT, error = null))
            return
        }
        finishProfile(pre, s.prefillGender)
    }

    fun finishProfile(name: String, gender: String?) {
        // Gender is stored before any check, so it is kept when an error is returned below.
        val s0 = entry().copy(prefillGender = gender)
        setEntry(s0)
        val trimmed = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")
        if (trimmed.isEmpty()) {
            setEntry(s0.copy(error = "Укажите ваше имя."))
            return
        }
        // The 40 limit counts UTF-16 chars of the name after whitespace has been collapsed.
        if (trimmed.length > 40) {
            setEntry(s0.copy(error = "Имя - до 40 символов."))
            return
        }
        // управляющие символы и угловые скобки в имени не допускаем
        if (trimmed.any { Character.isISOControl(it) || it == '<' || it == '>' }) {
            setEntry(s0.copy(error = "Имя без специальных символов."))
            return
        }
        if (gender != "female" && gender != "male") {
            setEntry(s0.copy(error = "Укажите ваш пол, чтобы мы правильно показали цвета участников."))
            return
        }
        val legalOut = legalRequest(s0.legal)
        if (legalOut == null) {
            setEntry(s0.copy(error = "Документы сейчас недоступны. Попробуйте позже."))
            return
        }
        val payload = legalOut.copy(
            gender = gender!!,
            displayName = trimmed,
            processingAccepted = s0.personalDataConsent,
            pairCode = s0.inviteCode,
            replacePairId = if (s0.joining) s0.replacePairId else null,
        )
        // finishing is set before the coroutine starts, and the request gets s0 and the gender
        // that was already checked.
        setEntry(s0.copy(busy = true, error = null))
        viewModelScope.launch { finishProfileRequest(s0, payload, gender) }
    }

    /*
     * Creates or joins a pair from a snapshot of the entry state, records it in prefs and on the
     * server, then hands off to setup. Profile and photo failures are mostly tolerated. Pair failures
     * are caught and turned into a user-facing error on the entry, so nothing is thrown to the caller.
     */
    private suspend fun finishProfileRequest(
        current: EntryState,
        consent: PairConsentRequest,
        gender: String,
    ) {
        try {
            // The joining flag alone picks the call, and both calls get the same consent.
            val created: PairCreated = if (current.joining) api.joinPair(consent) else api.createPair(consent)
            // Пара получена - сохранённый инвайт-код удаляем до остальных шагов.
            prefs.edit().remove("pending_invite_code").apply()
            val replaced = current.replacePairId
            // The replaced pair is forgotten only when the server confirms it closed. Otherwise it
            // stays on the device.
            if (current.joining && replaced != null && created.replacedPairClosed) {
                // Прежняя пара закрыта - забываем её на устройстве.
                forgetPair(replaced)
            }
            api.openPair(created.pairId)
            // Запоминаем последнюю открытую пару.
            prefs.edit().putString("last_pair_id", created.pairId).apply()
            current.birth?.let { (y, m, d) ->
                try {
                    // For example, a birth of (2001, 3, 7) is sent as "2001-03-07". The date is sent
                    // only when birth is set.
                    api.onboardingMe(created.pairId, OnboardingMeRequest("%04d-%02d-%02d".format(y, m, d), gender))
                } catch (e: PairApiError) {
                    // Прочие ошибки анкеты не прерывают настройку.
                    if (e.code == "under_age") {
                        setEntry(entry().copy(step = EntryStep.UNDER_AGE, busy = false))
                        // Returning here skips the photo upload and setup. The pair already exists and
                        // is saved as the last pair.
                        return
                    }
                }
            }
            // Ошибка загрузки фото не мешает продолжить.
            current.photo?.let { runCatching { api.uploadPhoto(created.pairId, it) } }
            // This is reached only after the pair was opened. A photo failure of any kind never
            // prevents it.
            startSetup(created.pairId, joining = current.joining)
        } catch (e: PairOfflineError) {
            // An offline failure keeps the current step and the stored invite code, so a retry can
            // reuse both.
            setEntry(entry().copy(busy = false, error = "Нет соединения. Попробуйте ещё раз."))
        } catch (e: PairApiError) {
            // Негодный инвайт при присоединении - сохранённый код удаляем.
            val invalidInviteForGood = current.joining && e.code in
                setOf("invite_not_found", "invite_expired", "invite_used", "invite_own")
            // Only these four codes, and only when joining, drop the stored code. Other errors keep
            // it.
            if (invalidInviteForGood) prefs.edit().remove("pending_invite_code").apply()
            val msg = when {
                current.joining && (e.code == "invite_not_found" || e.code == "invite_expired") ->
                    "Приглашение устарело. Попросите партнёра отправить новое."
                current.joining && e.code == "invite_used" ->
                    "В этой паре уже двое. Попросите партнёра отправить новое приглашение."
                current.joining && e.code == "invite_own" ->
                    "Это код вашей пары. Отправьте его партнёру - присоединиться по нему должен второй человек, со своей почтой."
                // This case is checked only after the invite cases, so a joining invite code wins over
                // a 409 status.
                e.status == 409 -> "Документы обновились. Вернитесь на шаг назад и подтвердите их ещё раз."
                else -> "Не получилось сохранить. Проверьте соединение и попробуйте ещё раз."
            }
            setEntry(
                entry().copy(
                    busy = false, error = msg,
                    // Негодный инвайт - возвращаем на шаг ввода кода.
                    step = if (invalidInviteForGood) EntryStep.INVITE_CODE else entry().step,
                ),
            )
        }
    }

    /** Приглашение показали - сбрасываем флаг показа. */
    fun inviteShown() {
        _showInvite.value = false
    }

    /*
     * Holds the app's current screen and the pair's photos, wishes and today-hint flag as state flows,
     * and talks to the pair backend through one API client. Photos and wishes for a pair load in the
     * background. Changes to the user's own photo show locally at once and are then sent to the
     * server, with send errors dropped. Setup reads the pair's state from the server, hands it to the
     * setup flow and then switches the screen. A consent request is built only from a complete, ready
     * set of legal documents.
     */
    private fun loadPhotos(pairId: String) {
        viewModelScope.launch {
            // Ошибка любой загрузки не фатальна: недоступное фото остаётся пустым.
            val onb = runCatching { api.onboarding(pairId) }.getOrNull() ?: return@launch
            // The user's own photo is requested only when onboarding says one exists; a failed
            // request also yields null.
            val myFrame = if (onb.me.hasPhoto) runCatching { api.photo(pairId, onb.me.memberId) }.getOrNull() else null
            val partnerFrame = onb.partner?.takeIf { it.hasPhoto }
                ?.let { runCatching { api.photo(pairId, it.memberId) }.getOrNull() }
            // Пара могла смениться, пока шла загрузка.
            if (pairId() == pairId) {
                // A photo that the member lacks or that failed to load is written as null, which
                // clears any frame shown before.
                _photos.value = PairPhotos(me = myFrame, partner = partnerFrame)
                _wishes.value = onb.me.wishes.toSet()
            }
        }
    }

    /** Загрузить свою фотографию. */
    fun setMyPhoto(jpeg: ByteArray) {
        // With no current pair, nothing changes either locally or on the server.
        val id = pairId() ?: return
        _photos.update { it.copy(me = jpeg) }
        viewModelScope.launch {
            // Фото уже показано локально; ошибка отправки игнорируется.
            runCatching { api.uploadPhoto(id, jpeg) }
        }
    }

    /** Убрать свою фотографию. */
    fun deleteMyPhoto() {
        val id = pairId() ?: return
        // The photo is cleared locally before the server call, and a failed delete is ignored, so
        // local and server state can then differ.
        _photos.update { it.copy(me = null) }
        viewModelScope.launch {
            runCatching { api.deletePhoto(id) }
        }
    }

    // ── Wishes ───────────────────────────────────────────────────────────────

    fun todayHintShown() { _todayHint.value = false }

    /** Подсказку закрыли, не открывая вопрос. */
    fun dismissTodayHint() { _todayHint.value = false }

    // ── Setup ────────────────────────────────────────────────────────────────

    /** Загружает состояние пары и переключает на экран настройки. */
    private suspend fun startSetup(pairId: String, joining: Boolean) {
        val pairState = api.pairState(pairId)
        // The setup flow is started before the screen switches, so the setup screen opens with
        // loaded state; if pairState throws, neither step happens and the exception reaches the
        // caller.
        setup.start(pairState, joining)
        _screen.value = AppScreen.Setup
    }

    /*
     * Opens a pair by id; any failure sets a Failed screen, flagged true only for offline errors.
     */
    /**
     * Открыть пару по id; не вышло — [AppScreen.Failed] (офлайн или прочее).
     */
    private suspend fun setupPair(pairId: String) {
        runCatching { openPair(pairId) }
            .onFailure { _screen.value = AppScreen.Failed(it is PairOfflineError) }
    }

    fun setupHaveCode() {
        val pairId = setup.ui.value.pairId
        // A blank pair id from the setup state becomes null in the entry state.
        setEntry(EntryState(step = EntryStep.INVITE_CODE, joinRequested = true, pairId = pairId.takeIf(String::isNotBlank)))
    }

    /**
     * Собирает запрос согласий из версий и хешей юридических документов.
     * Null, если документы не готовы, неполны или текст AI-раскрытия пуст.
     */
    private fun legalRequest(legal: LegalDocuments?): PairConsentRequest? {
        val terms = legal?.terms
        val privacy = legal?.personalDataConsent
        val ai = legal?.aiDisclosure
        // Every version and hash of all three documents must be non-null and the AI text
        // non-blank; if any one is missing, the result is null.
        if (legal == null || !legal.ready || terms?.version == null || terms.sha256 == null ||
            privacy?.version == null || privacy.sha256 == null ||
            ai?.version == null || ai.sha256 == null || ai.text.isNullOrBlank()) {
            return null
        }
        // Name and gender are empty here (finishProfile fills them), while terms, AI disclosure
        // and personal-data processing are accepted; the age step has already passed.
        return PairConsentRequest(
            displayName = "",
            gender = "",
            termsAccepted = true,
            aiDisclosureAccepted = true,
            ageConfirmed = true,
            processingAccepted = true,
            termsVersion = terms.version,
            termsSha256 = terms.sha256,
            processingVersion = privacy.version,
            processingSha256 = privacy.sha256,
            aiDisclosureVersion = ai.version,
            aiDisclosureSha256 = ai.sha256,
        )
    }

    /*
     * Ends the user's session, deletes the account or deletes the current pair, then sends the UI back
     * to a starting screen. Each action runs in viewModelScope and calls the server through api. It
     * then clears the cookies, keys in the "pair_app_settings" preferences and the flows the UI observes.
     * Offline and server errors go back to the caller as user-facing text.
     */
    /**
     * Logout and cookie clearing are each wrapped in runCatching, so the local cleanup still runs
     * if the server call fails.
     */
    fun signOut() {
        viewModelScope.launch {
            runCatching { api.logout() }
            runCatching { CookieManager.getInstance().removeAllCookies(null); CookieManager.getInstance().flush() }
            // This is read before the editor removes the key. With an id, forgetPair does the
            // reset; without one, the daily, test and map state and the tab are reset directly.
            val lastPairId = prefs.getString("last_pair_id", null)
            // The editor is not applied yet when prefs.all is read, so the prefixed keys are still
            // listed, and one apply commits all the removals.
            prefs.edit().remove("last_pair_id").remove("offline_day").also { ed ->
                // Drop locally stored drafts and unsent queues
                prefs.all.keys.filter { key ->
                    key.startsWith("daily_draft_") || key.startsWith("daily_pending_") || key.startsWith("together_pending_")
                }.forEach(ed::remove)
            }.apply()
            together.reset()
            if (lastPairId != null) forgetPair(lastPairId)
            else {
                _daily.value = DailyUi()
                test.reset()
                map.reset()
                _tab.value = Tab.TODAY
            }
            _screen.value = AppScreen.Entry(withAuthConfig(EntryState()))
        }
    }

    /**
     * On success the callback also receives the confirmation text. A status of 401 or 403 selects
     * the re-login message.
     */
    fun deleteAccount(onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                api.deleteAccount()
                // This runs before the editor removes last_pair_id, because the id is read from
                // that key.
                prefs.getString("last_pair_id", null)?.let(::forgetPair)
                prefs.edit()
                    .also { ed -> prefs.all.keys.filter { key -> key.startsWith("daily_draft_") || key.startsWith("daily_pending_") || key.startsWith("together_pending_") }.forEach(ed::remove) }
                    .remove("last_pair_id").remove("pending_invite_code").remove("offline_day").apply()
                together.reset()
                runCatching { CookieManager.getInstance().removeAllCookies(null); CookieManager.getInstance().flush() }
                _myPairs.value = emptyList()
                _screen.value = AppScreen.Entry(withAuthConfig(EntryState()))
                onError("Аккаунт удалён.")
            } catch (_: PairOfflineError) {
                onError("Нет соединения. Проверьте интернет и попробуйте ещё раз.")
            } catch (e: PairApiError) {
                onError(if (e.status == 401 || e.status == 403) "Нужно заново войти в аккаунт, чтобы подтвердить удаление." else "Не получилось удалить аккаунт. Попробуйте ещё раз.")
            }
        }
    }

    fun deletePair(onError: (String) -> Unit) {
        // With no current pair, nothing is launched and no callback fires. A 403 or 428 selects
        // the re-login message.
        val pairId = pairId() ?: return
        viewModelScope.launch {
            try {
                api.deletePair(pairId)
                forgetPair(pairId)
                _screen.value = AppScreen.Closed
            } catch (_: PairOfflineError) {
                onError("Нет соединения. Проверьте интернет и попробуйте ещё раз.")
            } catch (e: PairApiError) {
                onError(if (e.status == 403 || e.status == 428) "Нужно заново войти в аккаунт, чтобы подтвердить удаление." else "Не получилось удалить. Попробуйте ещё раз.")
            }
        }
    }

    /*
     * Holds the app's screen, tab, deck, daily-question and moment state as state flows, and hands the
     * state of each feature to its own flow object. The daily path runs through refreshDaily. It
     * fetches today's day, resends any stored answer the server has not seen, caches a stripped copy
     * for offline use, updates the widget and merges the result into the daily UI state. forgetPair
     * removes that pair's local preferences, resets every flow, and clears reminders and widgets. The
     * pair id is read from the current Home screen, so daily refresh only works there.
     */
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
                legal = legal,
            ))
        }
    }

    fun selectTab(tab: Tab) {
        _tab.value = tab
    }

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
                (screen.value as? AppScreen.Home)?.pair?.let { widgetDay(merge(received, current), it) }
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
                    // A queued answer that was just sent (or dropped) is no longer pending on screen either.
                    ui.copy(day = merged, draft = draft, loading = false, offline = false, notice = null,
                        pending = ui.pending && pending == null, pendingAnswer = ui.pendingAnswer.takeIf { pending == null })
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

    /*
     * The view model holds the daily-question state and local settings. It turns PairAppApi calls into
     * MutableStateFlow updates and copies selected facts into home-screen widgets through
     * Widgets.write. One SharedPreferences file stores drafts, pending answers, the personal-mode flag
     * and the safety answer, and each setter writes there before updating its flow. Network actions
     * return early when pairId() is null and run in viewModelScope. A PairOfflineError marks the day
     * as pending, while a PairApiError becomes an error string through dailyError.
     */
    fun loadArchive() {
        val id = pairId() ?: return
        viewModelScope.launch {
            // Any failure, offline or not, is dropped here and leaves the current state unchanged.
            val result = runCatching { api.dailyArchive(id) }.getOrNull() ?: return@launch
            // A count of zero or less is stored as null, so 0 becomes null and 5 stays 5.
            _daily.update { it.copy(archive = result.days, archiveDays = result.archiveDays.takeIf { n -> n > 0 }) }
            // The moments derived from the archive are passed to moments.add, and its result
            // replaces the exposed list.
            _moments.value = moments.add(
                id,
                MomentRules.fromArchive(result.days, result.daysTogether),
            )
        }
    }

    fun answerSafety(answer: String) {
        prefs.edit().putString("safety_b1_answer", answer).apply()
        _safetyAnswered.value = true
        // Any answer other than exactly "yes" turns personal mode on, so "no" gives personal true.
        setPersonal(answer != "yes")
    }

    fun setPersonal(on: Boolean) {
        Reminders.setPersonal(getApplication(), on)
        _personal.value = on
        // Only turning personal mode on calls shareOff, and turning it off does not undo that
        // call.
        if (on) mood.shareOff()
        Widgets.write(getApplication()) { it.copy(personal = on) }
    }

    private fun widgetDay(day: DailyDay, pair: PairState) {
        Widgets.write(getApplication()) {
            it.copy(
                day = day.day,
                question = day.question.text,
                meAnswered = day.me.answered,
                partnerAnswered = day.partner?.answered == true,
                partnerJoined = pair.partnerJoined,
                questionDays = day.daysTogether,
                meFirst = pair.gender == "male" && pair.partnerGender != "male",
                meGender = pair.gender,
                partnerGender = pair.partnerGender,
                personal = _personal.value,
                hidden = false,
            )
        }
        Reminders.read(getApplication()).takeIf { it.fired }?.let { Reminders.write(getApplication(), it.copy(fired = false)) }
    }

    fun widgetStart(data: DatesOverview) {
        // Only the first "start" entry is used, and with none all three start fields are written
        // as null.
        val start = data.dates.firstOrNull { it.kind == "start" }
        Widgets.write(getApplication()) {
            it.copy(
                startYear = start?.year,
                startMonth = start?.month,
                startDay = start?.day,
            )
        }
    }

    fun requestOpen(target: String?) {
        _openRequest.value = target
    }

    fun updateReminders(settings: ReminderSettings) {
        Reminders.write(getApplication(), settings)
        _reminders.value = settings
    }

    fun saveDraft(text: String) {
        // Drafts are keyed by the loaded day, so without a day nothing is saved or shown.
        val day = _daily.value.day?.day ?: return
        prefs.edit().putString(draftKey(day), text).apply()
        _daily.update { it.copy(draft = text) }
    }

    fun answer(value: JsonPrimitive) {
        val id = pairId() ?: return
        // The day is captured before the launch, so clearing or pending storage targets the day
        // shown when the answer was sent.
        val day = _daily.value.day?.day
        _daily.update { it.copy(sending = true, error = null) }
        viewModelScope.launch {
            try {
                val saved = api.answerToday(id, value)
                day?.let { clearStored(it) }
                // The flag is kept per pair id, so the analytics event fires once per pair on this
                // device.
                if (!prefs.getBoolean("first_qod_answer_$id", false)) {
                    prefs.edit().putBoolean("first_qod_answer_$id", true).apply()
                    PairAnalytics.report("first_qod_answer")
                }
                _daily.update {
                    it.copy(
                        day = merge(it.day, saved),
                        sending = false,
                        pending = false,
                        draft = "",
                    )
                }
                // The widget is refreshed only while the screen is Home, because widgetDay needs
                // the PairState.
                val pair = (screen.value as? AppScreen.Home)?.pair
                if (pair != null) _daily.value.day?.let { d -> widgetDay(d, pair) }
            } catch (e: PairOfflineError) {
                // Без сети ответ сохраняется как ожидающий
                if (day != null) prefs.edit().putString(pendingKey(day), value.toString()).apply()
                // The pending answer stays in memory even when no day was loaded and nothing was
                // written to prefs.
                _daily.update { it.copy(sending = false, pending = true, pendingAnswer = value) }
            } catch (error: PairApiError) {
                _daily.update { it.copy(sending = false, error = dailyError(error)) }
                // A locked answer triggers a reload so the shown day matches the server.
                if (error.code == "daily_answer_locked") refreshDaily()
            }
        }
    }

    fun react(reaction: String?, note: String?) {
        val id = pairId() ?: return
        viewModelScope.launch {
            try {
                // A blank or whitespace-only note is sent as null.
                val saved = api.reactToday(id, reaction, note?.takeIf { it.isNotBlank() })
                // When no day is loaded, the safe call leaves day null and the saved reaction is
                // discarded.
                _daily.update { it.copy(day = it.day?.copy(me = it.day.me.copy(reaction = saved))) }
            } catch (e: PairOfflineError) {
                // Реакция локально не сохраняется: без сети только отметка
                _daily.update { it.copy(pending = true) }
            } catch (error: PairApiError) {
                _daily.update { it.copy(error = dailyError(error)) }
            }
        }
    }

    /*
     * Runs the daily-thought and rename actions: each one gets the pair id, launches a coroutine on
     * viewModelScope, calls PairAppApi and folds the outcome into the _daily flow, or into _screen for
     * a rename. Successful calls change only the counter or flag they touched. Notices and errors stay
     * in _daily until noticeShown or clearDailyError resets them.
     */
    fun sendThought() {
        val pairId = pairId() ?: return
        viewModelScope.launch {
            try {
                val result = api.sendThought(pairId)
                // Remaining sends today, floored at zero: limit 3 and sentToday 2 gives 1 and the
                // singular word, while sentToday 3 gives 0 and the last-time message.
                val left = (result.limit - result.sentToday).coerceAtLeast(0)
                // When day or its thoughts is null, the copy chain keeps it null and only the
                // message changes.
                _daily.update { current ->
                    current.copy(
                        day = current.day?.copy(thoughts = current.day.thoughts?.copy(sentToday = result.sentToday)),
                        notice = if (left > 0) "Отправлено. Сегодня можно ещё $left ${if (left == 1) "раз" else "раза"}" else "Отправлено. На сегодня это последний раз",
                    )
                }
            } catch (_: PairOfflineError) {
                // An offline failure sets only the flag and leaves any earlier error text as it
                // was.
                _daily.update { it.copy(offline = true) }
            } catch (error: PairApiError) {
                _daily.update { it.copy(error = dailyError(error)) }
            }
        }
    }

    fun markThoughtsSeen() {
        val pairId = pairId() ?: return
        viewModelScope.launch {
            // runCatching swallows every failure, so unseen keeps its count and no notice appears
            // when the call fails.
            runCatching { api.markThoughtsSeen(pairId) }
                .onSuccess { _daily.update { current -> current.copy(day = current.day?.copy(thoughts = current.day.thoughts?.copy(receivedUnseen = 0))) } }
        }
    }

    fun setThoughtsMuted(muted: Boolean) {
        val pairId = pairId() ?: return
        viewModelScope.launch {
            // The muted flag changes locally only after the server accepts it, so a failed call
            // leaves the toggle where it was.
            runCatching { api.setThoughtsMuted(pairId, muted) }
                .onSuccess { _daily.update { current -> current.copy(day = current.day?.copy(thoughts = current.day.thoughts?.copy(muted = muted))) } }
        }
    }

    fun clearDailyError() { _daily.update { it.copy(error = null) } }
    fun noticeShown() { _daily.update { it.copy(notice = null) } }

    fun rename(name: String) {
        val home = screen.value as? AppScreen.Home ?: return
        // Whitespace runs collapse to one space, so "  Ann   Lee " becomes "Ann Lee"; the
        // 40-character limit applies to this cleaned text, and bad names are dropped silently.
        val clean = name.trim().replace(Regex("\\s+"), " ")
        if (clean.isEmpty() || clean.length > 40) return
        viewModelScope.launch {
            try {
                val id = home.pair.pairId
                api.rename(id, clean)
                // The pair is reloaded from the server rather than patched, and copied onto the
                // Home screen captured before the launch.
                _screen.value = home.copy(pair = api.pairState(id))
                _daily.update { it.copy(notice = "Имя сохранено") }
            } catch (_: Exception) {
                _daily.update { it.copy(notice = "Не получилось сохранить имя. Попробуйте ещё раз.") }
            }
        }
    }

    /*
     * Keeps the deck screen state in one StateFlow, filled from the network API and from local
     * preferences. loadDecks fetches the catalog. openDeck checks that catalog, loads a deck and
     * restores its card index. moveCard changes the index and saves it: in SharedPreferences for
     * "for-me", otherwise on the server in the background. Public methods stop early when pairId()
     * returns null.
     */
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
        deckJob?.cancel()
        deckJob = viewModelScope.launch {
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
        _settings.update { it.copy(theme = mode) }
    }

    fun setDaysStrip(strip: DaysStrip) {
        prefs.edit().putString("today_days_strip", strip.name).apply()
        _settings.update { it.copy(daysStrip = strip) }
    }

    fun setRingsAnimated(animated: Boolean) {
        prefs.edit().putBoolean("rings_animated", animated).apply()
        _settings.update { it.copy(ringsAnimated = animated) }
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
        private const val CONSENT_HINT = "Отметьте согласие - без него мы не сможем создать аккаунт."
        const val DECK_LOCKED = "Эта колода откроется в подписке «Вдвоём»."
        private const val KEY_B1 = "safety_b1_answer"
        private const val KEY_DAYS_STRIP = "today_days_strip"
        private const val KEY_FIRST_QOD = "first_qod_answer_"
        private const val KEY_INVITE = "pending_invite_code"
        private const val KEY_OFFLINE_DAY = "offline_day"
        private const val KEY_PAIR = "last_pair_id"
        private const val KEY_RINGS = "rings_animated"
        private const val KEY_THEME = "theme_mode"
        private const val PREFS = "pair_app_settings"
        // Accepts text with exactly one @, no whitespace, and at least one dot after the @ that
        // has characters on both sides.
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        // A pair code is 6 to 12 characters, each one an uppercase Latin letter or a digit.
        private val PAIR_CODE = Regex("^[A-Z0-9]{6,12}$")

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
