package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request body for a quote of a SKU for a pair. */
@Serializable
data class QuoteRequest(
    @SerialName("pair_id") val pairId: String,
    val sku: String,
)
