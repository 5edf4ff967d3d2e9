/*
 * Carries a submission whose answers and domains are raw JSON values keyed by string.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Callers must supply version and answers; the other fields have defaults.
 */
@Serializable
data class DetailedSubmitRequest(
    val version: String,
    @SerialName("ui_version") val uiVersion: String = "reference-v1",
    val answers: Map<String, JsonElement>,
    val domains: Map<String, JsonElement> = emptyMap(),
)
