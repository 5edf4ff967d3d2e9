/*
 * Serializable request holding a choice, with method defaulting to "onboarding".
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/**
 * Omitting method uses the default value when constructing.
 */
@Serializable
data class OnboardingMailingRequest(
    val choice: String,
    val method: String = "onboarding",
)
