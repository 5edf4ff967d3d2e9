package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Данные партнёра в паре для онбординга.
 */
@Serializable
data class OnboardingPartner(
    @SerialName("member_id") val memberId: String = "",
    @SerialName("display_name") val displayName: String = "",
    @SerialName("has_photo") val hasPhoto: Boolean = false,
)
