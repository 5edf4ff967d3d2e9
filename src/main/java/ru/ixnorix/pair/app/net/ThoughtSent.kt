/*
 * Serializable count pair: sent_today and limit, both required when decoding.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ThoughtSent(
    @SerialName("sent_today") val sentToday: Int,
    val limit: Int,
)
