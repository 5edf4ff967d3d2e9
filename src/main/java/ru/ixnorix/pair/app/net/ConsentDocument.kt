/*
 * Describes the active consent package; null defaults let payloads missing any field still decode.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/**
 * Версия, SHA-256 и адрес активного пакета согласий. */
@Serializable
data class ConsentDocument(
    val version: String? = null,
    val sha256: String? = null,
    val url: String? = null,
) {
    /**
     * Whitespace-only values count as missing, so all three must hold real text.
     */
    val ready: Boolean get() = !version.isNullOrBlank() && !sha256.isNullOrBlank() && !url.isNullOrBlank()
}
