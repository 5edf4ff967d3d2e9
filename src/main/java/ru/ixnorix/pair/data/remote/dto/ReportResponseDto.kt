/*
 * Decodes a report reply's JSON, mapping snake_case keys to properties; every field defaults to
 * null, so a missing key decodes as null.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The report and individual payloads stay untyped JsonObject trees.
 */
@Serializable
data class ReportResponseDto(
    val waiting: Boolean? = null,
    @SerialName("partner_joined") val partnerJoined: Boolean? = null,
    @SerialName("pair_code_consumed") val pairCodeConsumed: Boolean? = null,
    @SerialName("pair_code") val pairCode: String? = null,
    @SerialName("poll_after_seconds") val pollAfterSeconds: Long? = null,
    val report: JsonObject? = null,
    val individual: JsonObject? = null,
)
