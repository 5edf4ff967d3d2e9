/*
 * What an invite code shows before joining: who invites, a suggested name and when the code expires.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Превью приглашения по коду. */
@Serializable
data class InvitePreview(
    @SerialName("inviter_name") val inviterName: String? = null,
    @SerialName("suggested_name") val suggestedName: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
