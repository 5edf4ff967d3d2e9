/*
 * Holds the quiz screen as one immutable value that callers replace with copies. The unsaved check
 * compares the current answers with the saved snapshot.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.QuizAnswer
import ru.ixnorix.pair.app.net.QuizRound

/**
 * The defaults are a loading stage with no round. A key that is in saved but dropped from answers
 * does not make unsaved true.
 */
data class QuizUi(
    val stage: QuizStage = QuizStage.LOADING,
    val round: QuizRound? = null,
    val index: Int = 0,
    val answers: Map<String, QuizAnswer> = emptyMap(),
    val saved: Map<String, QuizAnswer> = emptyMap(),
    val busy: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
    val requested: Boolean = false,
) {
    // Есть ли ответ, отличающийся от сохранённого под тем же ключом.
    val unsaved: Boolean get() = answers.isNotEmpty() && answers.any { (key, value) -> saved[key] != value }
}
