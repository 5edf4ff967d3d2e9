/*
 * Request body that invites the partner to a date idea at a given time, with an optional note.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DateInviteRequest(
    @SerialName("idea_id") val ideaId: String,
    val at: String,
    val note: String? = null,
)
