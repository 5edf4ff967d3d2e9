/*
 * Models a couple's onboarding details as a serializable class whose fields are all optional
 * strings.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when a key is absent; two properties map to snake_case JSON
 * keys.
 */
@Serializable
data class OnboardingPairInfo(
    @SerialName("together_since") val togetherSince: String? = null,
    val status: String? = null,
    val living: String? = null,
    val children: String? = null,
    @SerialName("partner_name") val partnerName: String? = null,
)
