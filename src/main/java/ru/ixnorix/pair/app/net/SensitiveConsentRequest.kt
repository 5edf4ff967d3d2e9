/*
 * Serializes a consent flag, optionally with a document version and SHA-256 string, under
 * snake_case keys.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SensitiveConsentRequest(
    val consent: Boolean,
    @SerialName("document_version") val documentVersion: String? = null,
    @SerialName("document_sha256") val documentSha256: String? = null,
)
