/*
 * Serializable day and state strings with no defaults, so decoding needs both keys.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class MoodDay(val day: String, val state: String)
