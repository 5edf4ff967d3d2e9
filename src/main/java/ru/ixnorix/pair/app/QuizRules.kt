/*
 * Quiz rules over a round and its answers, keyed by question id: stage picks the screen, firstOpen
 * and complete inspect the answers, and surprise reads the result.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.QuizAnswer
import ru.ixnorix.pair.app.net.QuizRound

/** Логика квиза без отрисовки. */
object QuizRules {

    /** Этап по состоянию раунда. */
    fun stage(round: QuizRound): QuizStage = when {
        // A present result takes precedence over the sent flag.
        round.result != null -> QuizStage.RESULT
        round.sent -> QuizStage.WAITING
        else -> QuizStage.QUESTION
    }

    /** Первый вопрос без полного ответа: туда и откроемся. Если все отвечены — последний. */
    fun firstOpen(round: QuizRound, answers: Map<String, QuizAnswer>): Int =
        round.questions.indexOfFirst { q ->
            val a = answers[q.id]
            // A missing answer entry counts as open; with no questions, indexOfFirst gives -1 and
            // the fallback clamps the index to 0.
            a?.self == null || a.guess == null
        }.let { if (it == -1) (round.questions.size - 1).coerceAtLeast(0) else it }

    /** На каждый вопрос есть и свой ответ, и догадка. Пустой раунд не полон. */
    fun complete(round: QuizRound, answers: Map<String, QuizAnswer>): Boolean {
        if (round.questions.isEmpty()) return false
        return round.questions.all { q ->
            val a = answers[q.id]
            a?.self != null && a.guess != null
        }
    }

    /** Текст первого вопроса, где партнёр ответил, а догадка не совпала;
     *  без «…», точек и «?» в конце. */
    fun surprise(round: QuizRound): String? {
        val items = round.result?.items ?: return null
        // An item with a null partner answer is skipped even when it was not guessed.
        val miss = items.firstOrNull { !it.guessed && it.partnerAnswer != null } ?: return null
        // trimEnd strips any trailing run of these marks, so «Почему?..» becomes «Почему».
        return round.questions.firstOrNull { it.id == miss.id }?.text
            ?.trimEnd('…', '.', '?')
    }
}
