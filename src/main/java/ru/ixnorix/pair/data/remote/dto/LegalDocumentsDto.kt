/*
 * Serializable payload pairing a readiness flag with two LegalDocumentDto values, terms and
 * processing.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LegalDocumentsDto(
    val ready: Boolean,
    val terms: LegalDocumentDto,
    val processing: LegalDocumentDto,
)
