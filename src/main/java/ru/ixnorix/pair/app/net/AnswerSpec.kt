/*
 * Serializable answer description: a type string, an optional option list, and optional minimum
 * and maximum labels.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to an empty options list or null labels.
 */
@Serializable
data class AnswerSpec(
    val type: String,
    val options: List<String> = emptyList(),
    @SerialName("min_label") val minLabel: String? = null,
    @SerialName("max_label") val maxLabel: String? = null,
)
