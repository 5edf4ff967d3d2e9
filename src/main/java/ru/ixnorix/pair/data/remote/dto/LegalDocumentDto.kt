/*
 * Serializable legal document metadata whose fields all default to null, so absent keys still
 * decode.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LegalDocumentDto(
    val version: String? = null,
    val sha256: String? = null,
    val url: String? = null,
)
