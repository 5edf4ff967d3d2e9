/*
 * Carries the privacy settings a remote API reports: consent version, retention days and flags for
 * email, raw-answer storage, token hashing and analytics.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field maps a snake_case JSON key through SerialName, and none has a default or nullable
 * type, so a response missing any key fails to decode.
 */
@Serializable
data class PrivacyResponseDto(
    @SerialName("consent_version") val consentVersion: String,
    @SerialName("retention_days") val retentionDays: Int,
    @SerialName("collects_email") val collectsEmail: Boolean,
    @SerialName("stores_raw_answers_for_new_sessions") val storesRawAnswersForNewSessions: Boolean,
    @SerialName("session_tokens_stored_as_hashes") val sessionTokensStoredAsHashes: Boolean,
    @SerialName("analytics_optional") val analyticsOptional: Boolean,
    @SerialName("analytics_providers") val analyticsProviders: List<String>,
    @SerialName("analytics_receives_answers") val analyticsReceivesAnswers: Boolean,
    @SerialName("webvisor_enabled") val webvisorEnabled: Boolean,
)
