/*
 * One pair member decoded from JSON: is_me is required, while a missing gender becomes null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DailyMember(
    @SerialName("is_me") val isMe: Boolean,
    val gender: String? = null,
)
