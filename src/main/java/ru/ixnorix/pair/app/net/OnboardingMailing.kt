/*
 * Serializable payload where granted defaults to false and version to null when omitted.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingMailing(
    val granted: Boolean = false,
    val version: String? = null,
)
