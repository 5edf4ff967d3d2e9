/*
 * Serializable quiz question; text and options default to empty when absent from JSON.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class QuizQuestion(
    val id: String,
    val text: String = "",
    val options: List<String> = emptyList(),
)
