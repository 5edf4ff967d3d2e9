/*
 * Serializable option pairing a JSON value with a label; a missing value decodes as JsonNull.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

@Serializable
data class V6Option(
    val value: JsonElement = JsonNull,
    val label: String = "",
)
