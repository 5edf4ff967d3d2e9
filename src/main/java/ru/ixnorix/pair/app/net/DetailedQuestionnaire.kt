package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Подробная анкета. */
@Serializable
data class DetailedQuestionnaire(
    val version: String,
    @SerialName("v6_schema") val schema: V6Schema? = null,
    @SerialName("sensitive_domain") val sensitiveDomain: SensitiveDomainState = SensitiveDomainState(),
    val draft: DetailedDraft? = null,
    @SerialName("self_submitted") val selfSubmitted: Boolean = false,
    @SerialName("partner_submitted") val partnerSubmitted: Boolean = false,
    val ready: Boolean = false,
)
