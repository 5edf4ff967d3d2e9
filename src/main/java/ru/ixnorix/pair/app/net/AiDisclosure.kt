/*
 * Serializable record of version, sha256 and text strings, each nullable and null when absent.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class AiDisclosure(
    val version: String? = null,
    val sha256: String? = null,
    val text: String? = null,
)
