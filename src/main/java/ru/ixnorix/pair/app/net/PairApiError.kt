package ru.ixnorix.pair.app.net

import kotlinx.serialization.json.JsonObject

/**
 * Typed API error carrying the HTTP [status], an optional error [code] and an optional
 * [detail] object.
 */
class PairApiError(
    val status: Int,
    val code: String?,
    val detail: JsonObject? = null,
) : Exception("HTTP $status ${code ?: ""}")
