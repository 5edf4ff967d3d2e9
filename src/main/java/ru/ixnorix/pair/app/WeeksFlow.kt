/*
 * Holds the screen state for a couple's weekly programs in one StateFlow and updates it from
 * network calls launched on the given scope. load fetches the week list, while open, mark and
 * restart send actions through call, which replaces the data with the overview the server returns.
 * busy guards actions and loading guards the list; error holds list failures and notice holds
 * action failures. Every public method first reads pairId and does nothing when it returns null.
 */
package ru.ixnorix.pair.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError
import ru.ixnorix.pair.app.net.WeeksOverview

/**
 * Флоу «недель вдвоём»: список недель пары и действия над открытой неделей.
 */
class WeeksFlow(
    private val api: PairAppApi,
    private val scope: CoroutineScope,
    private val pairId: () -> String?,
) {

    /**
     * The only writable copy of the screen state: this class updates it, and everything else
     * observes the read-only ui.
     */
    private val _ui = MutableStateFlow(WeeksUi())
    val ui: StateFlow<WeeksUi> = _ui.asStateFlow()

    /**
     * Подтянуть все недели пары. `quiet` — обновление «тихо»:
     * не включает лоадер и не показывает новую ошибку.
     */
    fun load(quiet: Boolean = false) {
        val id = pairId() ?: return
        // A quiet refresh leaves loading and any earlier error untouched, so a background reload
        // does not show the spinner.
        if (!quiet) _ui.update { it.copy(loading = true, error = null) }
        scope.launch {
            try {
                val weeks = api.weeks(id)
                _ui.update {
                    it.copy(
                        data = weeks,
                        available = weeks.weeks.isNotEmpty(),
                        loading = false,
                        error = null,
                    )
                }
            } catch (e: PairOfflineError) {
                // When offline, a quiet load keeps the previous error rather than clearing it or
                // adding a new one.
                _ui.update {
                    it.copy(
                        loading = false,
                        error = if (quiet) it.error else
                            "Нет соединения. Проверьте интернет и попробуйте ещё раз.",
                    )
                }
            } catch (e: PairApiError) {
                // For example, status 404 sets available to false and error to null even when not
                // quiet, while a non-quiet 500 shows the unavailable text and keeps available as
                // it was.
                _ui.update {
                    it.copy(
                        // 404 — раздела на сервере нет: прячем блок.
                        available = if (e.status == 404) false else it.available,
                        loading = false,
                        error = if (e.status == 404) null else if (quiet) it.error
                        else "«Неделя вдвоём» сейчас недоступна. Попробуйте позже.",
                    )
                }
            }
        }
    }

    /**
     * Открыть программу. Если она доступна и ещё не начата — стартуем через
     * [PairAppApi.weekStart]; иначе просто подтягиваем актуальные недели.
     */
    fun open(id: String) {
        val pair = pairId() ?: return
        val data = _ui.value.data ?: return
        // An unknown id, or data whose weeks is null, returns without changing any state.
        val week = data.weeks?.firstOrNull { it.id == id } ?: return
        _ui.update { it.copy(open = id, notice = null) }
        // A week is started only when open is true and state is "new"; every other case just
        // refreshes.
        if (week.open && week.state == "new") {
            call { api.weekStart(pair, id) }
        } else {
            // Недоступна или уже начата: показываем актуальное состояние флоу.
            load(quiet = true)
        }
    }

    /** Отметить день открытой программы: выполнен или пропущен. */
    fun mark(day: Int, done: Boolean) {
        val id = pairId() ?: return
        // Marks go to the week stored by open, so nothing is sent after close clears it.
        val week = _ui.value.open ?: return
        call { api.weekMark(id, week, day, if (done) "done" else "skip") }
    }

    /** Начать открытую программу заново. */
    fun restart() {
        val id = pairId() ?: return
        val week = _ui.value.open ?: return
        call { api.weekStart(id, week) }
    }

    /** Закрыть открытую программу — назад к списку. */
    fun close() = _ui.update { it.copy(open = null, notice = null) }

    /**
     * Общая обёртка «действие → прочитать обзор». Ошибки API ([PairApiError.code])
     * показываются по-русски, после чего недели подтягиваются заново — чтобы
     * кнопка честно совпала с состоянием сервера.
     */
    private fun call(request: suspend () -> WeeksOverview) {
        // While busy is set, a second action is dropped instead of queued.
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                val weeks = request()
                // A returned overview means the section exists, so available is set back to true.
                _ui.update { it.copy(data = weeks, available = true, busy = false) }
            } catch (e: PairOfflineError) {
                _ui.update { it.copy(busy = false, notice = "Нет соединения. Попробуйте ещё раз.") }
            } catch (error: PairApiError) {
                val message = when (error.code) {
                    "week_day_tomorrow" -> "Следующий день откроется завтра."
                    "week_locked" -> "Эта неделя открывается с подпиской «Вдвоём»."
                    else -> "Не получилось сохранить. Попробуйте ещё раз."
                }
                _ui.update { it.copy(busy = false, notice = message) }
                // Only API errors trigger a quiet reload of the list to match the server; the
                // offline branch does not reload.
                load(quiet = true)
            }
        }
    }

    fun reset() {
        // Restores every field, including data and open, to the WeeksUi defaults.
        _ui.value = WeeksUi()
    }
}
