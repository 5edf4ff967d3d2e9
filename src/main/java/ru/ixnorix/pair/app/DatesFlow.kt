/*
 * Keeps the state of the pair's dates screen in one StateFlow and changes it from coroutines
 * launched in the given scope. Reads go through load, which fills data and a screen-wide error.
 * Writes go through write, which blocks repeat calls with busy, stores the overview the server
 * returns and turns API error codes into a one-shot notice. Accepted invites are reported through
 * onConfirmed both after every load and after a yes answer. No method does anything while pairId
 * returns null.
 */
package ru.ixnorix.pair.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.DateAnswerRequest
import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.DateInviteRequest
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairDateRequest
import ru.ixnorix.pair.app.net.PairOfflineError

/** Свидания пары: идеи, приглашения и даты пары. */
class DatesFlow(
    private val api: PairAppApi,
    private val scope: CoroutineScope,
    private val pairId: () -> String?,
    private val onConfirmed: (DateInvite, DateIdea?) -> Unit = { _, _ -> },
) {
    // Every method changes this through update, so fields set by different coroutines are not
    // overwritten by stale copies.
    private val _ui = MutableStateFlow(DatesUi())
    val ui: StateFlow<DatesUi> = _ui.asStateFlow()

    // With quiet set to true, loading is not raised and a failure sets error to null, so the
    // screen keeps its current data without a spinner or error text.
    fun load(quiet: Boolean = false) {
        val pair = pairId() ?: return
        if (!quiet) _ui.update { it.copy(loading = true, error = null) }
        scope.launch {
            try {
                val data = api.dates(pair)
                _ui.update { it.copy(data = data, loading = false, error = null) }
                // Каждое предстоящее приглашение передаётся дальше вместе с его идеей, если она есть.
                data.upcoming.forEach { invite -> onConfirmed(invite, data.ideas.firstOrNull { it.id == invite.ideaId }) }
            } catch (_: PairOfflineError) {
                _ui.update { it.copy(loading = false, error = if (quiet) null else "Нет соединения. Проверьте интернет и попробуйте ещё раз.") }
            } catch (_: PairApiError) {
                _ui.update { it.copy(loading = false, error = if (quiet) null else "Свидания сейчас недоступны. Попробуйте позже.") }
            }
        }
    }

    /** Общая мутация: busy, новые данные и notice с текстом ошибки. */
    private fun write(onDone: (DatesOverview) -> Unit = {}, block: suspend (String) -> DatesOverview) {
        val pair = pairId() ?: return
        // A second mutation is dropped while one is still running, so a double tap does not send
        // two requests; busy is cleared on success and in both catch branches.
        if (_ui.value.busy) return
        // The old notice is cleared first, so a message from an earlier call is not shown next to
        // the new result.
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                val data = block(pair)
                _ui.update { it.copy(data = data, busy = false) }
                // onDone runs only after the new data is stored, so its callbacks already see the
                // updated state.
                onDone(data)
            } catch (_: PairOfflineError) {
                _ui.update { it.copy(busy = false, notice = "Нет соединения. Проверьте интернет и попробуйте ещё раз.") }
            } catch (error: PairApiError) {
                val notice = when (error.code) {
                    "date_invalid" -> "Такой даты нет в календаре."
                    "date_partner_not_joined" -> "Пригласить на свидание можно, когда партнёр присоединится."
                    "date_time_out_of_range" -> "Выберите время в ближайшие 30 дней."
                    "date_in_future" -> "Эта дата ещё не наступила."
                    "date_invite_closed" -> "Это приглашение уже неактуально."
                    else -> "Не получилось сохранить. Попробуйте ещё раз."
                }
                _ui.update { it.copy(busy = false, notice = notice) }
                // A closed invite means the local list is stale, so a quiet reload fetches fresh
                // data and leaves the notice just set in place.
                if (error.code == "date_invite_closed") load(quiet = true)
            }
        }
    }

    fun favorite(idea: DateIdea) {
        // Оптимистично: звезда меняется сразу, запрос уходит в фоне.
        val pair = pairId() ?: return
        // The flip is based on the idea that was passed in. If it had favorite false, the list
        // gets true and true is sent. runCatching hides a failed request, so the star stays
        // flipped until the next load.
        _ui.update { state -> state.copy(data = state.data?.copy(ideas = state.data.ideas.map { if (it.id == idea.id) it.copy(favorite = !idea.favorite) else it })) }
        scope.launch { runCatching { api.dateFavorite(pair, idea.id, !idea.favorite) } }
    }

    fun invite(ideaId: String, at: String, note: String, then: () -> Unit) =
        write(onDone = { then() }) { pair -> api.dateInvite(pair, DateInviteRequest(ideaId, at, note.trim().ifEmpty { null })) }

    fun answer(invite: DateInvite, answer: String, at: String? = null, note: String? = null, then: () -> Unit = {}) =
        write(
            onDone = { data ->
                if (answer == "yes") {
                    // The status is set here instead of being read from the returned data.
                    // confirmedInvite stays set until confirmedShown clears it.
                    val confirmed = invite.copy(status = "accepted")
                    _ui.update { it.copy(confirmedInvite = confirmed) }
                    onConfirmed(confirmed, data.ideas.firstOrNull { idea -> idea.id == invite.ideaId })
                }
                then()
            },
        ) { pair -> api.dateAnswer(pair, invite.id, DateAnswerRequest(answer, at, note?.trim()?.ifEmpty { null })) }

    fun addDate(kind: String, title: String, day: Int, month: Int, year: Int?, then: () -> Unit = {}) =
        write(onDone = { then() }) { pair -> api.addPairDate(pair, PairDateRequest(kind, title, day, month, year)) }

    fun removeDate(id: String) = write { pair -> api.removePairDate(pair, id) }

    /** Переключает настройку напоминаний о датах. */
    fun remindWeek(on: Boolean) = write { pair -> api.dateSettings(pair, on) }

    fun confirmedShown() = _ui.update { it.copy(confirmedInvite = null) }
    fun noticeShown() = _ui.update { it.copy(notice = null) }
    // All defaults are restored, including busy. A request already running can still write its
    // result afterwards.
    fun reset() { _ui.value = DatesUi() }
}
