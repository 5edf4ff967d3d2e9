package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One talk topic: a pattern, an optional map interpretation and the
 * step-by-step script with its examples.
 */
@Serializable
data class TalkTopic(
    val id: String,
    val title: String = "",
    val reason: String = "",
    val pattern: String? = null,
    val interpretation: MapInterpretation? = null,
    val opening: String = "",
    val action: String = "",
    val observation: String = "",
    val steps: List<String> = emptyList(),
    @SerialName("step_examples")
    val stepExamples: List<String> = emptyList()
)
