/*
 * Describes a pair, where pair_id and created_at must be present while members defaults to 0 and
 * pair_code to null when absent.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountPair(
    @SerialName("pair_id") val pairId: String,
    @SerialName("created_at") val createdAt: String,
    val members: Int = 0,
    @SerialName("pair_code") val pairCode: String? = null,
)
