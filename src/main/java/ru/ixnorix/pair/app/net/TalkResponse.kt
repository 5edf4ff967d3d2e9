/*
 * Kotlinx serialization model for a talk response, with snake_case JSON keys mapped through
 * SerialName and a default on every property, so keys absent from the payload decode to those
 * defaults.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only canPause defaults to true, so a response without "can_pause" still allows pausing.
 */
@Serializable data class TalkResponse(
    val version: String = "",
    @SerialName("v6_talk") val v6Talk: Boolean = false,
    val topics: List<TalkTopic> = emptyList(),
    @SerialName("can_pause") val canPause: Boolean = true,
    @SerialName("suggested_topics") val suggestedTopics: Boolean = false,
    @SerialName("topic_prompt") val topicPrompt: String = "",
    @SerialName("selected_topic_id") val selectedTopicId: String? = null,
    @SerialName("member_progress") val memberProgress: TalkProgress = TalkProgress(),
    @SerialName("pause_text") val pauseText: String = "",
)
