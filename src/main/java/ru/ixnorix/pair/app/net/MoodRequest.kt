/*
 * Serializable mood payload with a required state; word defaults to null and share to false.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class MoodRequest(
    val state: String,
    val word: String? = null,
    val share: Boolean = false,
)
