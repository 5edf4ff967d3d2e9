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
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import ru.ixnorix.pair.app.net.AccountPair
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.MapResponse
import ru.ixnorix.pair.app.net.PairAppApi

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
    val personal = _personal.asStateFlow()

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

    private val _browserUrl = MutableStateFlow<String?>(null)
    val browserUrl = _browserUrl.asStateFlow()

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

    private val _joinedNotice = MutableStateFlow<Pair<String, String>?>(null)
    val joinedNotice = _joinedNotice.asStateFlow()

    val setup = SetupFlow(api, prefs, viewModelScope, { pairId ->
        prefs.edit().putString(KEY_PAIR, pairId).apply()
        refreshPair()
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
    }
}
