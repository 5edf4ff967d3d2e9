/*
 * Describes the current member's onboarding state as decoded from JSON, with every field defaulted
 * so that absent keys still decode.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only gender and birthDate accept an explicit JSON null; the other fields fall back to their
 * defaults only when the key is missing.
 */
@Serializable
data class OnboardingMe(
    @SerialName("member_id") val memberId: String = "",
    @SerialName("display_name") val displayName: String = "",
    val gender: String? = null,
    @SerialName("birth_date") val birthDate: String? = null,
    @SerialName("has_photo") val hasPhoto: Boolean = false,
    val wishes: List<String> = emptyList(),
    @SerialName("source_answered") val sourceAnswered: Boolean = false,
    val mailing: OnboardingMailing = OnboardingMailing(),
)
