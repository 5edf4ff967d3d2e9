/*
 * The result of a quiz round once both partners have sent: one item per question.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class QuizResult(
    val items: List<QuizItem> = emptyList(),
)
