/*
 * Runs the daily-thought and rename actions: each one gets the pair id, launches a coroutine on
 * viewModelScope, calls PairAppApi and folds the outcome into the _daily flow, or into _screen for
 * a rename. Successful calls change only the counter or flag they touched. Notices and errors stay
 * in _daily until noticeShown or clearDailyError resets them.
 */
package ru.ixnorix.pair.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

// This file shows part of the AppViewModel class: the actions that send a thought,
// mark thoughts as seen, mute them, clear the daily error, and rename the pair.
// Used here, declared in other parts:
//   private fun pairId(): String?
//   private fun dailyError(error: PairApiError): String
class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val api = PairAppApi()
    private val _screen = MutableStateFlow<AppScreen>(AppScreen.Loading)
    val screen: StateFlow<AppScreen> = _screen
    private val _daily = MutableStateFlow(DailyUi())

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
                        message = if (left > 0) "Отправлено. Сегодня можно ещё $left ${if (left == 1) "раз" else "раза"}" else "Отправлено. На сегодня это последний раз",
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
                .onSuccess { _daily.update { current -> current.copy(day = current.day?.copy(thoughts = current.day.thoughts?.copy(unseen = 0))) } }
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
    fun noticeShown() { _daily.update { it.copy(message = null) } }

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
                _daily.update { it.copy(message = "Имя сохранено") }
            } catch (_: Exception) {
                _daily.update { it.copy(message = "Не получилось сохранить имя. Попробуйте ещё раз.") }
            }
        }
    }
}
