/*
 * Serializable body holding a single topic id under the key topic_id.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TalkTopicChoice(
    @SerialName("topic_id") val topicId: String,
)
