package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload опроса онбординга пары.
 * Все поля опциональны — в json попадают только заполненные (не null) поля.
 */
@Serializable
data class OnboardingPairRequest(
    @SerialName("together_since") val togetherSince: String? = null,
    val status: String? = null,
    val living: String? = null,
    val children: String? = null,
    @SerialName("partner_name") val partnerName: String? = null,
)
