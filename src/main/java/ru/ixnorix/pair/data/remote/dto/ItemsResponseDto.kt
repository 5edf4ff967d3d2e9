/*
 * Deserializes a JSON response holding Likert items, domains and three label lists.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every key is required when decoding, since no property has a default value.
 */
@Serializable
data class ItemsResponseDto(
    val likert: List<LikertItemDto>,
    val domains: List<DomainDto>,
    @SerialName("likert_labels") val likertLabels: List<String>,
    @SerialName("dist_labels") val distributionLabels: List<String>,
    @SerialName("imp_labels") val importanceLabels: List<String>,
)
