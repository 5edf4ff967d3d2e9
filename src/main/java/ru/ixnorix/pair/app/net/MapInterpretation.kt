/*
 * Holds one interpretation as optional text fields decoded with kotlinx.serialization and derives
 * a fixed five-step labelled chain from them. The chain is all-or-nothing: one missing or blank
 * step yields an empty list rather than a partial one.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a JSON object missing any key still decodes; topic_id maps to
 * topicId.
 */
@Serializable
data class MapInterpretation(
    val fact: String? = null,
    val hypothesis: String? = null,
    val example: String? = null,
    val action: String? = null,
    val observation: String? = null,
    @SerialName("topic_id") val topicId: String? = null,
) {
    // Labelled steps; empty unless all five steps are present and non-blank.
    val chain: List<Pair<String, String>>
        get() = listOf(
            "По вашим ответам" to fact,
            "Возможное объяснение" to hypothesis,
            "Пример для обсуждения" to example,
            "Что попробовать" to action,
            "Что заметить после" to observation,
        ).mapNotNull { (label, value) -> value?.takeIf { it.isNotBlank() }?.let { label to it } }
            .takeIf { it.size == 5 }
            ?: emptyList()
}
