/*
 * Decodes a payload whose "member_progress" key, if missing, falls back to a default-constructed
 * TalkProgress.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TalkProgressSaved(
    @SerialName("member_progress") val memberProgress: TalkProgress = TalkProgress(),
)
