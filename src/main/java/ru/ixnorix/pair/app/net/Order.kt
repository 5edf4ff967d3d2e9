/*
 * Payment order read through kotlinx.serialization, whose snake_case JSON keys map onto the URL
 * and expiry properties.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; status defaults to empty, the rest to null.
 */
@Serializable
data class Order(
    val id: String,
    val status: String = "",
    @SerialName("confirmation_url") val confirmationUrl: String? = null,
    @SerialName("payment_url") val paymentUrl: String? = null,
    @SerialName("test_completion_url") val testCompletionUrl: String? = null,
    @SerialName("payment_expires_at") val paymentExpiresAt: String? = null,
)
