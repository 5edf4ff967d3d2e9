/*
 * Holds a kotlinx.serialization payload of optional legal documents plus a readiness flag, with
 * two fields read from snake_case keys.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults, so an empty object decodes as not ready with every document null.
 */
@Serializable
data class LegalDocuments(
    val ready: Boolean = false,
    val terms: LegalDocument? = null,
    val privacy: LegalDocument? = null,
    @SerialName("personal_data_consent")
    val personalDataConsent: LegalDocument? = null,
    @SerialName("ai_disclosure")
    val aiDisclosure: AiDisclosure? = null,
)
