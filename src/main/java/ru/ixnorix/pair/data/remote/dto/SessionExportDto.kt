package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// Экспорт данных сессии; answers и profile — необязательные JSON-объекты.

@Serializable
data class SessionExportDto(
    val id: String,
    @SerialName("pair_code") val pairCode: String? = null,
    val role: String,
    val name: String? = null,
    @SerialName("consent_processing") val consentProcessing: Boolean,
    @SerialName("consent_sensitive") val consentSensitive: Boolean,
    @SerialName("consent_version") val consentVersion: String? = null,
    @SerialName("consented_at") val consentedAt: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("expires_at") val expiresAt: String? = null,
    val answers: JsonObject? = null,
    val profile: JsonObject? = null,
)
