/*
 * Serializable request body that carries an answer, with an optional time and note.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/**
 * Callers may give only answer, because at and note default to null.
 */
@Serializable
data class DateAnswerRequest(
    val answer: String,
    val at: String? = null,
    val note: String? = null,
)
