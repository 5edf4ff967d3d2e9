/*
 * Absent selected_topic_id decodes to null and absent member_progress to a default TalkProgress.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TalkTopicChosen(
    @SerialName("selected_topic_id") val selectedTopicId: String? = null,
    @SerialName("member_progress") val memberProgress: TalkProgress = TalkProgress(),
)
