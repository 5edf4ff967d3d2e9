/*
 * Drives the mood screen through a single MoodUi StateFlow, which coroutines launched in the given
 * scope update with PairAppApi answers. Each action captures pairId() before its request and
 * compares it with pairId() again when the answer arrives, so answers for a pair that is no longer
 * selected are dropped. The busy flag keeps save and remove to one at a time, and notice holds a
 * user-facing error until noticeShown clears it.
 */
package ru.ixnorix.pair.app

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.MoodRequest
import ru.ixnorix.pair.app.net.PairAppApi

/**
 * The mood-phase flow:
 *  - load() is guarded against a pair switch mid-flight;
 *  - remove()/save() refuse a second tap while one is in flight;
 *  - shareOff() is optimistic (card vanishes at once) with a notice on failure;
 *  - navigation after a save waits for the server's answer, and is not fired at all
 *    when the pair switched meanwhile.
 */
class MoodFlow(
    private val api: PairAppApi,
    private val scope: CoroutineScope,
    /** The pair of the CURRENT selection; `load` and the save/remove closures reject a stale pairId. */
    private val pairId: () -> String?,
) {
    private val _ui = MutableStateFlow(MoodUi())
    val ui: StateFlow<MoodUi> = _ui.asStateFlow()

    /**
     * When personal is true and the loaded mood is still shared, load chains into shareOff, which
     * reads pairId() again for its own request.
     */
    fun load(personal: Boolean = false) {
        val id = pairId() ?: return
        scope.launch {
            // A failed load leaves data unchanged and sets no notice.
            runCatching { api.mood(id) }.onSuccess {
                // Guard the whole commit, including the personal follow-up: a mood that
                // belongs to the pair we just left must not trigger another request
                // carrying the stale pairId.
                if (pairId() != id) return@onSuccess
                _ui.update { s -> s.copy(data = it) }
                if (personal && it.share) shareOff()
            }
        }
    }

    /** Optimistically hide the partner card; show a notice if the request fails. */
    fun shareOff() {
        val id = pairId() ?: return
        // Before any load data is null, so the optimistic copy keeps it null; otherwise only share
        // flips to false.
        _ui.update { s -> s.copy(data = s.data?.copy(share = false)) }
        scope.launch {
            val result = runCatching { api.moodShare(id, false) }
            // The answer is applied only while the same pair is still selected.
            result.onSuccess { if (pairId() == id) _ui.update { s -> s.copy(data = it) } }
            // The optimistic share=false is not rolled back on failure; only the notice is set.
            result.onFailure {
                _ui.update { s ->
                    s.copy(notice = "Не получилось выключить показ. Проверьте соединение - попробуем ещё раз при следующем открытии.")
                }
            }
        }
    }

    fun noticeShown() = _ui.update { s -> s.copy(notice = null) }

    /**
     * Remove our mood mark. The card/sheet switch happens only after the server
     * answers, so a failed request cannot hide the mark only in the local UI.
     */
    fun remove(then: () -> Unit) {
        val id = pairId() ?: return
        // remove and save share the busy flag, so while either request is in flight, both return
        // without effect.
        if (_ui.value.busy) return
        _ui.update { s -> s.copy(busy = true, notice = null) }
        scope.launch {
            try {
                val data = api.removeMood(id)
                // Returning here skips both the UI update and then(), so the caller's follow-up
                // never runs for a stale pair.
                if (pairId() != id) return@launch
                _ui.update { s -> s.copy(data = data, busy = false) }
                then()
            } catch (e: Exception) {
                // Cancellation is rethrown so that it propagates through the scope instead of
                // producing an error notice.
                if (e is CancellationException) throw e
                _ui.update {
                    it.copy(busy = false, notice = "Не получилось убрать отметку. Попробуйте ещё раз.")
                }
            }
        }
    }

    fun save(state: String, word: String, share: Boolean, then: () -> Unit) {
        val id = pairId() ?: return
        if (_ui.value.busy) return
        _ui.update { s -> s.copy(busy = true, notice = null) }
        scope.launch {
            try {
                // A blank word becomes null: "  " trims to "" and is sent as null, while " hi " is
                // sent as "hi".
                val data = api.saveMood(id, MoodRequest(state, word.trim().ifEmpty { null }, share))
                // The pair may have switched while the request was in flight - then
                // neither the UI update nor the follow-up navigation may touch the old pair.
                if (pairId() != id) return@launch
                _ui.update { s -> s.copy(data = data, busy = false) }
                then()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _ui.update {
                    it.copy(busy = false, notice = "Не получилось сохранить. Попробуйте ещё раз.")
                }
            }
        }
    }

    /** Pair switch: drop the previous pair's mood data (and any stale mutation state). */
    fun reset() {
        // Replacing the whole state with a fresh MoodUi discards the old pair's data and notice,
        // and in-flight answers for that pair are dropped by their pairId() checks.
        _ui.value = MoodUi()
    }
}
