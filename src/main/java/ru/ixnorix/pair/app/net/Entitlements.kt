/*
 * Serializable entitlement data: a level plus optional days remaining.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to level 0 and a null daysRemaining, which is read from "days_remaining".
 */
@Serializable
data class Entitlements(
    val level: Int = 0,
    @SerialName("days_remaining") val daysRemaining: Int? = null,
)
