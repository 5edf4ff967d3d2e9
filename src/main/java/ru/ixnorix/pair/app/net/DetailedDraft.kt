/*
 * Holds a draft's version, revision, question and domain positions, and answers whose values may
 * be any JSON shape.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so JSON missing a key decodes to an empty string, zero or an empty
 * map.
 */
@Serializable
data class DetailedDraft(
    val version: String = "",
    val revision: Int = 0,
    @SerialName("question_index") val questionIndex: Int = 0,
    @SerialName("domain_index") val domainIndex: Int = 0,
    val answers: Map<String, JsonElement> = emptyMap(),
)
