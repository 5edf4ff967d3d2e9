/*
 * A legal document's version and SHA-256, each null when absent.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class LegalDocument(
    val version: String? = null,
    val sha256: String? = null,
)
