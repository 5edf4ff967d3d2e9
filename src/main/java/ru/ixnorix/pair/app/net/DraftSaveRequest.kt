/*
 * Serializable request body for saving a draft, carrying answers and domains as raw JSON keyed by
 * string, with revision numbers and current positions.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Unless the Json instance has encodeDefaults enabled, fields still at their default values are
 * omitted from output.
 */
@Serializable
data class DraftSaveRequest(
    val version: String,
    @SerialName("ui_version") val uiVersion: String = "reference-v1",
    @SerialName("base_revision") val baseRevision: Int,
    val revision: Int,
    @SerialName("question_index") val questionIndex: Int,
    @SerialName("domain_index") val domainIndex: Int = 0,
    val answers: Map<String, JsonElement>,
    val domains: Map<String, JsonElement> = emptyMap(),
)
