/*
 * Onboarding snapshot; absent fields decode to empty defaults, and partner to null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingState(
    val me: OnboardingMe = OnboardingMe(),
    val pair: OnboardingPairInfo = OnboardingPairInfo(),
    val partner: OnboardingPartner? = null,
)
