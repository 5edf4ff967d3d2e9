/*
 * Serializable game record that keeps its state as untyped JSON.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default, so payloads that omit any key still decode.
 */
@Serializable
data class PairGame(
    val kind: String = "",
    val version: Int = 0,
    val state: JsonElement? = null,
    val me: Int = 0,
    @SerialName("updated_at") val updatedAt: String? = null,
)
