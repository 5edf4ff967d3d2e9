package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * One side of today's daily question. The `answer` is typed as a bare
 * JsonPrimitive, so any primitive answer value (text, number, boolean)
 * can be carried as-is.
 */
@Serializable
data class DailySide(
    val answered: Boolean = false,
    val answer: JsonPrimitive? = null,
    val reaction: DailyReaction? = null
)
