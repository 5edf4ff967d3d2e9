/*
 * Serializable pair of sharing flags; JSON key self_consented maps to selfConsented, and both
 * default to false when absent.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WordSharing(
    @SerialName("self_consented") val selfConsented: Boolean = false,
    val shared: Boolean = false,
)
