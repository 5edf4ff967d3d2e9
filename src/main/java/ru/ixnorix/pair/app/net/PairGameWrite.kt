package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Write envelope for a game state, sent together with the version the client
 * last read. The version goes over the wire as `base_version`.
 */
@Serializable
data class PairGameWrite(
    val state: JsonElement,
    @SerialName("base_version") val baseVersion: Int,
)
