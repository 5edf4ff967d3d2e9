/*
 * Serializable condition on id with optional JSON operands from the equals, not_equals and in
 * keys; absent keys stay null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class V6Condition(
    val id: String,
    @SerialName("not_equals") val notEquals: JsonElement? = null,
    val equals: JsonElement? = null,
    @SerialName("in") val oneOf: List<JsonElement>? = null,
)
