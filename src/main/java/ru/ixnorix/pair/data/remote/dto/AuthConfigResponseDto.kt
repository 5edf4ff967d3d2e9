/*
 * Decodes auth configuration: flags, session length in days, and nested provider and
 * legal-document objects.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is absent.
 */
@Serializable
data class AuthConfigResponseDto(
    val enabled: Boolean,
    @SerialName("auth_required")
    val authRequired: Boolean,
    @SerialName("session_days")
    val sessionDays: Int,
    val providers: AuthProvidersDto,
    @SerialName("legal_documents")
    val legalDocuments: LegalDocumentsDto,
    @SerialName("sensitive_domain_enabled")
    val sensitiveDomainEnabled: Boolean,
)
