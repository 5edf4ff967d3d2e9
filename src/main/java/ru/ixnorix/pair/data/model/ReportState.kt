/*
 * Report status is a sealed choice of waiting or ready, so `when` over it can be exhaustive.
 */
package ru.ixnorix.pair.data.model

import kotlinx.serialization.json.JsonObject

sealed interface ReportState {
    /**
     * Non-null in Waiting; Ready may leave it null.
     */
    val individual: JsonObject?

    data class Waiting(
        val partnerState: WaitingPartnerState,
        val pairCode: String,
        val pollAfterSeconds: Long,
        override val individual: JsonObject,
    ) : ReportState

    data class Ready(
        val report: JsonObject,
        override val individual: JsonObject?,
    ) : ReportState
}
