package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Server-held quote for a SKU.
 * Offer / refund / checkbox data come from the server.
 */
@Serializable
data class Quote(
    @SerialName("quote_token") val quoteToken: String,
    val sku: String,
    val title: String = "",
    val composition: List<String> = emptyList(),
    @SerialName("amount_kopecks") val amountKopecks: Int,
    @SerialName("access_days") val accessDays: Int,
    val offer: LegalDocument? = null,
    val refund: LegalDocument? = null,
    @SerialName("offer_checkbox_text") val offerCheckboxText: String? = null,
)
