/*
 * Defines the JSON body of an order request, which kotlinx.serialization encodes with snake_case
 * keys taken from each @SerialName annotation rather than from the Kotlin property names.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderRequest(
    @SerialName("pair_id") val pairId: String,
    val sku: String,
    @SerialName("idempotency_key") val idempotencyKey: String,
    @SerialName("quote_token") val quoteToken: String,
    @SerialName("offer_accepted") val offerAccepted: Boolean,
    @SerialName("offer_version") val offerVersion: String,
    @SerialName("offer_sha256") val offerSha256: String,
    @SerialName("refund_version") val refundVersion: String,
    @SerialName("refund_sha256") val refundSha256: String,
    @SerialName("expected_amount_kopecks") val expectedAmountKopecks: Int,
    @SerialName("expected_access_days") val expectedAccessDays: Int,
    @SerialName("receipt_email") val receiptEmail: String,
)
