/*
 * Immutable state for one Likert quiz question screen.
 */
package ru.ixnorix.pair.ui.model

data class QuizUiState(
    val question: LikertQuestionUi,
    val questionNumber: Int,
    val questionCount: Int,
    val selectedScore: Int? = null,
    val progress: RuntimeProgressUi,
    val canGoBack: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
) : PairScreenUiState {
    /**
     * False for a null score, a 0 or an 8, or while submitting; true for a score of 4 when not
     * submitting.
     */
    val canContinue: Boolean
        get() = selectedScore in 1..7 && !isSubmitting
}
