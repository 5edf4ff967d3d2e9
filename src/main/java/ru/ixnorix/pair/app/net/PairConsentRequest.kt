/*
 * Describes a request body with a gender and display name, flags for age confirmation and for
 * accepting the terms, processing and AI disclosure, and the version and SHA-256 string for each
 * of those documents, encoded with snake_case keys.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults (profileContractVersion, pairCode, replacePairId) are left out of the
 * encoded output while they hold their default, unless the Json instance enables encodeDefaults,
 * which kotlinx.serialization leaves off by default.
 */
@Serializable
data class PairConsentRequest(
    val gender: String,
    @SerialName("display_name")
    val displayName: String,
    @SerialName("profile_contract_version")
    val profileContractVersion: String = "required-name-v1",
    @SerialName("age_confirmed")
    val ageConfirmed: Boolean,
    @SerialName("terms_accepted")
    val termsAccepted: Boolean,
    @SerialName("processing_accepted")
    val processingAccepted: Boolean,
    @SerialName("ai_disclosure_accepted")
    val aiDisclosureAccepted: Boolean,
    @SerialName("terms_version")
    val termsVersion: String,
    @SerialName("terms_sha256")
    val termsSha256: String,
    @SerialName("processing_version")
    val processingVersion: String,
    @SerialName("processing_sha256")
    val processingSha256: String,
    @SerialName("ai_disclosure_version")
    val aiDisclosureVersion: String,
    @SerialName("ai_disclosure_sha256")
    val aiDisclosureSha256: String,
    @SerialName("pair_code")
    val pairCode: String? = null,
    @SerialName("replace_pair_id")
    val replacePairId: String? = null,
)
