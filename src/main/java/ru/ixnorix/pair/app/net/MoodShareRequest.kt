/*
 * Serializable payload carrying only a required boolean share flag.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class MoodShareRequest(val share: Boolean)
