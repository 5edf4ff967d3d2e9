/*
 * Decodes a response whose season field may be absent, defaulting to null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SeasonResponse(
    val season: Season? = null,
)
