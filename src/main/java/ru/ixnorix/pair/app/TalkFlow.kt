/*
 * Drives a pair's guided talk screen as a state machine over TalkUi: the UI reads ui, calls open
 * first, then the check, topic and chapter actions. Each network call runs in scope and folds its
 * result back into the shared _ui state. pairId is read on every call, so a missing pair makes the
 * action do nothing. Step saves share one path, save, which sets busy, posts the position and
 * state, and runs the caller's UI change only on success. A 409 or 402 reply from any call ends on
 * the same closed error screen.
 */
package ru.ixnorix.pair.app

import java.util.concurrent.CancellationException

import kotlin.ranges.coerceAtMost

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError
import ru.ixnorix.pair.app.net.TalkProgressSaved
import ru.ixnorix.pair.app.net.TalkResponse
import ru.ixnorix.pair.app.net.TalkTopicChosen

/**
 * onPrivate runs after keepPrivate has saved the sharing pause; by default it does nothing.
 */
class TalkFlow(
    private val api: PairAppApi,
    private val scope: CoroutineScope,
    private val pairId: () -> String?,
    private val onPrivate: () -> Unit = {},
) {
    private val _ui = MutableStateFlow(TalkUi())
    val ui: StateFlow<TalkUi> = _ui.asStateFlow()

    fun open(recommended: String? = null) {
        val id = pairId() ?: return
        // The whole state is replaced rather than copied, so chapter, topic, busy and errors from
        // an earlier session are cleared while the loaded data and the new recommendation are
        // kept.
        _ui.value = TalkUi(stage = TalkStage.LOADING, data = _ui.value.data, recommended = recommended, requested = true)
        scope.launch {
            try {
                val data = api.talk(id)
                // When v6Talk is false the talk cannot run here, so data is dropped and a fixed
                // error is shown with done left false.
                if (!data.v6Talk) {
                    _ui.update { it.copy(stage = TalkStage.ERROR, offline = false, data = null, error = "Этот Разговор пока открывается только на сайте talks.example.") }
                } else {
                    _ui.update { it.copy(stage = TalkStage.CHECK, data = data) }
                }
            } catch (e: PairApiError) {
                closedByServer(e)
            } catch (_: PairOfflineError) {
                // Offline sets the offline flag until the state is replaced.
                _ui.update { it.copy(stage = TalkStage.ERROR, error = "Нет соединения. Проверьте интернет и попробуйте ещё раз.", offline = true) }
            }
        }
    }

    private fun closedByServer(error: PairApiError) {
        // runCatching turns a detail whose message is missing or is not a JSON primitive into
        // null, so a 409 then falls back to the fixed text.
        val message = runCatching { error.detail?.get("message")?.jsonPrimitive?.contentOrNull }.getOrNull()
        _ui.update {
            it.copy(
                stage = TalkStage.ERROR,
                offline = false,
                error = when (error.status) {
                    409 -> message ?: "Разговор откроется вместе с Картой пары."
                    402 -> "Разговор открывается вместе с Картой пары: купите разбор для двоих в Карте или оформите «Вдвоём» на год."
                    else -> "Разговор не загрузился. Попробуйте ещё раз."
                },
                // при 409 и 402 данные разговора сбрасываются
                data = if (error.status == 409 || error.status == 402) null else it.data,
                busy = false,
            )
        }
    }

    fun topics() { _ui.update { it.copy(stage = TalkStage.TOPICS) } }

    fun checkSafe() {
        val data = _ui.value.data ?: return
        val resumed = TalkRules.selected(data)
        _ui.update {
            // A recommendation always sends the user to topic choice. Otherwise a topic already
            // selected in the data resumes at the chapter that TalkRules.resume gives.
            if (it.recommended != null || resumed == null) it.copy(stage = TalkStage.TOPICS) else it.copy(stage = TalkStage.CHAPTER, topicId = resumed, chapter = TalkRules.resume(data))
        }
    }

    fun checkUnsure() { _ui.update { it.copy(stage = TalkStage.CHECK_UNSURE) } }
    fun checkNo() { _ui.update { it.copy(stage = TalkStage.CHECK_SUPPORT) } }

    fun keepPrivate() {
        val id = pairId() ?: return
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                api.sharingPause(id)
                _ui.update { it.copy(busy = false, closed = "private") }
                onPrivate()
            } catch (_: Exception) {
                _ui.update { it.copy(busy = false, notice = "Не удалось сохранить паузу. Попробуйте ещё раз.") }
            }
        }
    }

    fun choose(topicId: String) {
        val id = pairId() ?: return
        // The busy check stops a second tap from posting another topic while one is still in
        // flight.
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                val result = api.talkTopic(id, topicId)
                // A new topic always starts at chapter 0. The local data copy takes the topic and
                // the member progress that the server returned, with no reload.
                _ui.update { it.copy(stage = TalkStage.CHAPTER, topicId = topicId, chapter = 0, busy = false, data = it.data?.copy(selectedTopicId = topicId, memberProgress = result.memberProgress)) }
            } catch (_: PairOfflineError) {
                _ui.update { it.copy(busy = false, notice = "Нет соединения. Проверьте интернет и попробуйте ещё раз.") }
            } catch (error: PairApiError) {
                if (error.status == 409 || error.status == 402) closedByServer(error) else _ui.update { it.copy(busy = false, notice = "Не удалось выбрать тему. Попробуйте ещё раз.") }
            }
        }
    }

    fun next() {
        val current = _ui.value
        if (current.done || current.busy) return
        // четвёртая глава последняя: её сохранение завершает разговор
        val finished = current.chapter == 4
        save(if (finished) current.chapter else current.chapter + 1, if (finished) "complete" else "active") { _ui.update { it.copy(chapter = current.chapter + 1) } }
    }

    fun back(): Boolean {
        val current = _ui.value
        if (current.busy) return true
        // Going back from chapters 1 to 4 is saved like a forward step. From chapter 0 or 5, back
        // returns to topics unless done is set.
        if (current.stage == TalkStage.CHAPTER && current.chapter in 1..4) {
            save(current.chapter - 1, "active") { _ui.update { it.copy(chapter = current.chapter - 1) } }
            return true
        }
        if (current.stage == TalkStage.CHAPTER && !current.done) { _ui.update { it.copy(stage = TalkStage.TOPICS) }; return true }
        if (current.stage == TalkStage.CHECK_UNSURE || current.stage == TalkStage.CHECK_SUPPORT) { _ui.update { it.copy(stage = TalkStage.CHECK) }; return true }
        // false tells the caller that this flow did not handle back.
        return false
    }

    fun pause() {
        val current = _ui.value
        if (current.busy) return
        // Clamping makes a finished talk, whose chapter is 5, save position 4. The state becomes
        // pause only after the server accepts.
        save(current.chapter.coerceAtMost(4), "paused") { _ui.update { it.copy(closed = "pause") } }
    }

    private fun save(position: Int, state: String, then: () -> Unit) {
        // Without a pair id nothing is sent and busy is never set, so then never runs.
        val id = pairId() ?: return
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                val progress = api.talkProgress(id, position, state)
                _ui.update { it.copy(busy = false, data = it.data?.copy(memberProgress = progress.memberProgress)) }
                // then runs after busy is cleared, so its own update starts from the fresh
                // progress. On failure it never runs and the screen stays where it is.
                then()
            } catch (error: Exception) {
                // Cancellation is rethrown so the coroutine still stops when scope is cancelled.
                if (error is CancellationException) throw error
                if (error is PairApiError && (error.status == 409 || error.status == 402)) {
                    closedByServer(error)
                } else {
                    _ui.update { it.copy(busy = false, notice = "Не удалось сохранить шаг. Вы остаётесь на этом экране. Проверьте соединение и повторите действие.") }
                }
            }
        }
    }

    // Clears the state that keepPrivate or pause set, once the UI has reacted to it.
    fun closedShown() { _ui.update { it.copy(closed = null) } }
    fun reset() { _ui.value = TalkUi() }
}
