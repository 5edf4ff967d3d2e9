/*
 * The view model holds the daily-question state and local settings. It turns PairAppApi calls into
 * MutableStateFlow updates and copies selected facts into home-screen widgets through
 * Widgets.write. One SharedPreferences file stores drafts, pending answers, the personal-mode flag
 * and the safety answer, and each setter writes there before updating its flow. Network actions
 * return early when pairId() is null and run in viewModelScope. A PairOfflineError marks the day
 * as pending, while a PairApiError becomes an error string through dailyError.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.net.DailyDay
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError
import ru.ixnorix.pair.app.net.PairState

// Members used here that are declared elsewhere in the class:
//   val screen: StateFlow<AppScreen>
//   private fun pairId(): String?
//   fun refreshDaily(force: Boolean)
//   private fun draftKey(day: String): String
//   private fun pendingKey(day: String): String
//   private fun clearStored(day: String)
//   private fun merge(previous: DailyDay?, next: DailyDay): DailyDay
//   private fun dailyError(error: PairApiError): String
class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val api = PairAppApi()
    private val prefs = application.getSharedPreferences("ixnorix_app", Context.MODE_PRIVATE)
    private val _daily = MutableStateFlow(DailyUi())
    private val mood = MoodFlow(prefs)
    private val moments = MomentStore(prefs)
    private val _moments = MutableStateFlow<List<Moment>>(emptyList())
    private val _personal = MutableStateFlow(prefs.getBoolean("personal_mode", false))
    /**
     * This flag depends only on whether any answer is stored, not on what the answer is.
     */
    private val _safetyAnswered = MutableStateFlow(prefs.getString("safety_b1_answer", null) != null)
    private val _reminders = MutableStateFlow(Reminders.read(application))
    private val _openRequest = MutableStateFlow<String?>(null)
    val openRequest: StateFlow<String?> = _openRequest

    fun loadArchive() {
        val id = pairId() ?: return
        viewModelScope.launch {
            // Any failure, offline or not, is dropped here and leaves the current state unchanged.
            val result = runCatching { api.dailyArchive(id) }.getOrNull() ?: return@launch
            // A count of zero or less is stored as null, so 0 becomes null and 5 stays 5.
            _daily.update { it.copy(days = result.days, archiveDays = result.archiveDays.takeIf { n -> n > 0 }) }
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
                dayKey = day.day,
                question = day.question.text,
                answered = day.me.answered,
                partnerAnswered = day.partner?.answered == true,
                partnerJoined = pair.partnerJoined,
                daysTogether = day.daysTogether,
                showGenderHint = pair.gender == "male" && pair.partnerGender != "male",
                gender = pair.gender,
                partnerGender = pair.partnerGender,
                personal = _personal.value,
                flag = false,
            )
        }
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
        _daily.update { it.copy(submitting = true, error = null) }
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
                        submitting = false,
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
                _daily.update { it.copy(submitting = false, pending = true, pendingAnswer = value) }
            } catch (error: PairApiError) {
                _daily.update { it.copy(submitting = false, error = dailyError(error)) }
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
}
