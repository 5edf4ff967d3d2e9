/*
 * Holds one pair's status decoded by kotlinx.serialization, with each @SerialName mapping a
 * snake_case JSON key onto a Kotlin property.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only pair_id is required; any other absent key takes its default, so a missing invite_unlocked
 * reads as true while both purchase flags read as false, and nullable fields stay null.
 */
@Serializable
data class PairState(
    @SerialName("pair_id") val pairId: String,
    @SerialName("display_name") val displayName: String = "",
    @SerialName("partner_display_name") val partnerDisplayName: String = "",
    val gender: String? = null,
    @SerialName("partner_gender") val partnerGender: String? = null,
    @SerialName("partner_joined") val partnerJoined: Boolean = false,
    @SerialName("pair_code") val pairCode: String? = null,
    @SerialName("invite_expires_at") val inviteExpiresAt: String? = null,
    @SerialName("partner_test_requires_purchase") val partnerTestRequiresPurchase: Boolean = false,
    @SerialName("invite_requires_purchase") val inviteRequiresPurchase: Boolean = false,
    @SerialName("invite_unlocked") val inviteUnlocked: Boolean = true,
    val detailed: DetailedState? = null,
    val entitlements: Entitlements? = null,
)
