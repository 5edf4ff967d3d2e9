/*
 * Runs the couple quiz screen: it loads the current round for the pair, records answer taps before
 * the server confirms them, moves between questions and sends the finished round. All screen state
 * is one QuizUi value in a MutableStateFlow, exposed read-only as ui. Answer posts and the send
 * run as coroutines on the given scope and share one mutex, so they never overlap. Before sending,
 * the send posts only the answers that saved does not already match. Error codes meaning the round
 * changed or was already sent trigger a reload through open. Other failures only set a notice.
 */
package ru.ixnorix.pair.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError
import ru.ixnorix.pair.app.net.QuizAnswer
import ru.ixnorix.pair.app.net.QuizRound

/**
 * The couple quiz: a small state machine whose answer and send writes run one at a time.
 */
class QuizFlow(
    private val api: PairAppApi,
    private val scope: CoroutineScope,
    private val pairId: () -> String?,
) {
    /**
     * open and the load errors replace this state wholesale. Every other change goes through
     * update with copy, so fields set by a concurrent coroutine are kept.
     */
    private val _ui = MutableStateFlow(QuizUi())
    val ui: StateFlow<QuizUi> = _ui.asStateFlow()

    // Answer and send writes are strictly sequential.
    private val writes = Mutex()

    /**
     * The notice is carried into the loaded state, so roundError can explain why the quiz
     * reloaded. Any answers held on screen are discarded here.
     */
    fun open(notice: String? = null) {
        val id = pairId() ?: return
        _ui.value = QuizUi(stage = QuizStage.LOADING, requested = true)
        scope.launch {
            try {
                val round = api.quiz(id)
                _ui.value = QuizUi(
                    stage = QuizRules.stage(round),
                    round = round,
                    index = QuizRules.firstOpen(round, round.mine),
                    answers = round.mine,
                    saved = round.mine,
                    notice = notice,
                    requested = true,
                )
            } catch (_: PairOfflineError) {
                // With round left null, choose and next return early until open succeeds.
                _ui.value = QuizUi(
                    stage = QuizStage.ERROR,
                    error = "Нет соединения. Проверьте интернет и попробуйте ещё раз.",
                )
            } catch (_: PairApiError) {
                _ui.value = QuizUi(
                    stage = QuizStage.ERROR,
                    error = "Квиз сейчас недоступен. Попробуйте позже.",
                )
            }
        }
    }

    /**
     * The self flag picks which half of the answer changes: the player's own choice or their guess
     * of the partner's. For example, with self 2 and partner unset, choose(false, 1) keeps self 2
     * and sets partner to 1.
     */
    fun choose(self: Boolean, option: Int) {
        val id = pairId() ?: return
        val state = _ui.value
        val round = state.round ?: return
        val question = round.questions.getOrNull(state.index) ?: return
        // Taps are refused once the round is sent or while a send is flushing, so the answers
        // being posted cannot shift underneath it.
        if (round.sent || state.busy) return

        val current = state.answers[question.id] ?: QuizAnswer()
        val next = if (self) current.copy(self = option) else current.copy(guess = option)
        // Optimistic: the tap is reflected at once, then confirmed against the server.
        _ui.update { it.copy(answers = it.answers + (question.id to next), notice = null) }

        scope.launch {
            // Holding the mutex keeps this post from interleaving with another answer post or with
            // the send loop.
            writes.withLock {
                // Skip if the player has changed this answer since; only the current value is posted.
                if (_ui.value.answers[question.id] != next) return@withLock
                try {
                    api.quizAnswer(id, round.round, question.id, next)
                    // saved holds what the server has accepted. send compares it with answers to
                    // decide what still needs posting.
                    _ui.update { it.copy(saved = it.saved + (question.id to next)) }
                } catch (e: PairOfflineError) {
                    // The answer stays out of saved, so send will post it again later.
                    _ui.update {
                        it.copy(
                            notice =
                                "Нет соединения: ответ на экране, на сервер он уйдёт при отправке. " +
                                    "Не закрывайте квиз.",
                        )
                    }
                } catch (e: PairApiError) {
                    roundError(e) {
                        _ui.update {
                            it.copy(
                                notice = "Не удалось сохранить ответ. Попробуйте ещё раз.",
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * quiz_round_changed reloads with an explanation whatever the status. quiz_round_sent reloads
     * only with status 409. Either reload replaces the local answers with the server's.
     */
    private fun roundError(e: PairApiError, otherwise: () -> Unit) {
        when {
            e.code == "quiz_round_changed" ->
                open(
                    "Начался новый раунд недели. Ответы прошлой недели не отпр" +
                        "авлены - этот раунд начинается заново.",
                )
            e.status == 409 && e.code == "quiz_round_sent" -> open()
            else -> otherwise()
        }
    }

    fun next() {
        val state = _ui.value
        val round = state.round ?: return
        if (state.busy) return
        // On the last index, next sends instead of advancing. With 5 questions, index 4 calls send
        // and index 3 moves to 4.
        if (state.index >= round.questions.size - 1) {
            send()
        } else {
            _ui.update { it.copy(index = it.index + 1, notice = null) }
        }
    }

    /**
     * The return value says whether back was consumed. At the first question, or outside the
     * QUESTION stage, it returns false so the caller handles it.
     */
    fun back(): Boolean {
        val state = _ui.value
        return if (state.stage == QuizStage.QUESTION && state.index != 0) {
            _ui.update { it.copy(index = it.index - 1, notice = null) }
            true
        } else {
            false
        }
    }

    private fun send() {
        val id = pairId() ?: return
        val state = _ui.value
        val round = state.round ?: return
        if (!QuizRules.complete(round, state.answers)) {
            // Incomplete: jump to the first open question instead of sending.
            _ui.update {
                it.copy(
                    index = QuizRules.firstOpen(round, it.answers),
                    notice = "Ответьте про себя и угадайте ответ партнёра в каждом вопросе.",
                )
            }
            return
        }
        // busy is set before launching, so choose, next and a second send are refused until the
        // coroutine clears it.
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            writes.withLock {
                try {
                    // Post every unconfirmed answer before sending the round.
                    for (question in round.questions) {
                        // The loop reads live state on each pass. It skips questions with no
                        // answer and answers the server already confirmed.
                        val answer = _ui.value.answers[question.id] ?: continue
                        if (_ui.value.saved[question.id] == answer) continue
                        api.quizAnswer(id, round.round, question.id, answer)
                        _ui.update { it.copy(saved = it.saved + (question.id to answer)) }
                    }
                    // After a successful send, both answers and saved come from the returned
                    // round's mine, so the screen shows the server's copy.
                    val sent = api.quizSend(id, round.round)
                    _ui.update {
                        it.copy(
                            stage = QuizRules.stage(sent),
                            round = sent,
                            answers = sent.mine,
                            saved = sent.mine,
                            busy = false,
                        )
                    }
                } catch (e: PairOfflineError) {
                    _ui.update {
                        it.copy(
                            busy = false,
                            notice =
                                "Нет соединения. Ответы на экране - отправьте, когда появится сеть.",
                        )
                    }
                } catch (e: PairApiError) {
                    // busy is cleared first, because roundError may just set a notice on the
                    // current state instead of reloading.
                    _ui.update { it.copy(busy = false) }
                    roundError(e) {
                        _ui.update {
                            it.copy(
                                notice = "Не удалось отправить ответы. Попробуйте ещё раз.",
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns to a default QuizUi, which drops the round and answers.
     */
    fun reset() {
        _ui.value = QuizUi()
    }
}
