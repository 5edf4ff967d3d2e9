/*
 * Keeps a local copy of one pair's game state in step with the server and exposes it, along with
 * an offline flag, as state flows. Each write sends the version the new state was built on. A
 * rejected write can install the server's state carried in the error, and update reruns its
 * transform up to three times with a refresh between attempts. poll refreshes forever, with pauses
 * that lengthen while the version stays unchanged.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonElement
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairGame
import ru.ixnorix.pair.app.net.PairOfflineError

/**
 * Синхронизирует состояние игры пары с сервером через [PairAppApi]:
 * запись идёт с версией, на которой основано новое состояние, а при
 * отказе сервера клиент подтягивает свежее состояние и пробует снова.
 */
class GameSync(
    private val api: PairAppApi,
    private val pairId: String,
    val kind: String,
) {
    private val _game = MutableStateFlow<PairGame?>(null)
    val game: StateFlow<PairGame?> = _game.asStateFlow()

    private val _offline = MutableStateFlow(false)
    val offline: StateFlow<Boolean> = _offline.asStateFlow()

    /** Подтягивает актуальные/более свежие состояние и версию -- только вперёд, поздний ответ не затирает новый. */
    suspend fun refresh() {
        try {
            val remote = api.game(pairId, kind)
            // An absent local game counts as version -1, so any remote version, even 0, is
            // accepted. An equal version also replaces the local copy, while a lower one is
            // dropped.
            if ((_game.value?.version ?: -1) <= remote.version) {
                _game.value = remote
            }
            _offline.value = false
        } catch (e: PairOfflineError) {
            _offline.value = true
        } catch (e: PairApiError) {
            // Ошибка API оставляет текущее состояние как есть.
        }
    }

    /**
     * Пробует записать новое полное состояние. Возвращает [true] только если
     * сервер это принял (иначе -- подставляет состояние из ошибки сервера,
     * если оно в ней есть).
     */
    suspend fun write(state: JsonElement): Boolean {
        // With no game loaded, the write claims base version 0.
        val baseVersion = _game.value?.version ?: 0
        return try {
            val result = api.putGame(pairId, kind, state, baseVersion)
            _game.value = result
            _offline.value = false
            true
        } catch (e: PairApiError) {
            api.gameFrom(e)?.let { _game.value = it }
            false
        } catch (e: PairOfflineError) {
            _offline.value = true
            false
        }
    }

    /**
     * Записывает результат [transform] поверх текущего состояния -- до 3
     * попыток, между неудачными попытками подтягивает свежее состояние.
     * Если [transform] вернул `null`, запись отменяется.
     */
    suspend fun update(transform: (JsonElement?) -> JsonElement?): Boolean {
        repeat(3) {
            // The transform reads the latest local state on each attempt, including state set by
            // write's error path or by refresh. It must therefore handle null and being called up
            // to three times.
            val next = transform(_game.value?.state) ?: return false
            if (write(next)) return true
            refresh()
        }
        return false
    }

    /**
     * On success the returned game replaces the local one without the version check that refresh
     * applies.
     */
    suspend fun reset() {
        runCatching { api.resetGame(pairId, kind) }
            .onSuccess { _game.value = it }
        // При ошибке состояние остаётся прежним, ошибка не пробрасывается.
    }

    /**
     * Бесконечный цикл фоновой сверки с сервером. Пауза между сверками
     * зависит от того, сколько времени прошло с последней смены версии
     * (см. [pollDelay]).
     */
    suspend fun poll(now: () -> Long = System::currentTimeMillis) {
        var lastVersion = _game.value?.version
        var lastChangeAt = now()
        refresh()
        while (true) {
            val version = _game.value?.version
            // Only a version change resets the quiet timer, so refreshes that return the same
            // version let the pause keep growing.
            if (version != lastVersion) {
                lastChangeAt = now()
                lastVersion = version
            }
            // Example: with 45 s since the last change, quietMillis is 45000, which is under
            // 120000 but not under 30000, so the loop waits 3000 ms.
            delay(pollDelay(now() - lastChangeAt))
            refresh()
        }
    }

    companion object {
        /**
         * Сколько ждать до следующей сверки с сервером -- зависит от того,
         * как давно версия комнаты в последний раз сдвигалась.
         *
         * Шкала пауз: 1,5 с / 3 с / 6 с.
         */
        fun pollDelay(quietMillis: Long): Long = when {
            // The bounds are exclusive: exactly 30000 ms already gives 3000 ms, and exactly 120000
            // ms gives 6000 ms.
            quietMillis < (30 * 1000L) -> 1500L
            quietMillis < (120 * 1000L) -> 3000L
            else -> 6000L
        }
    }
}

/*
 * Runs GameSync.poll from a composable, restarting the effect whenever the sync object or the
 * lifecycle owner changes.
 */
/** Фоновый опрос: пока игровой экран виден (STARTED) — забираем состояние игры. */
@Composable
fun PollGame(sync: GameSync) {
    val owner = LocalLifecycleOwner.current
    androidx.compose.runtime.LaunchedEffect(sync, owner) {
        // Cancels poll when the screen drops below STARTED and calls it afresh each time it starts
        // again.
        owner.lifecycle.repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
            sync.poll()
        }
    }
}
