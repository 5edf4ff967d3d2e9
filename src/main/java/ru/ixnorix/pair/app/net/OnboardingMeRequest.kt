package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields optional.
 */
@Serializable
data class OnboardingMeRequest(
    @SerialName("birth_date") val birthDate: String? = null,
    val gender: String? = null,
    val wishes: List<String>? = null,
    val source: String? = null,
)
