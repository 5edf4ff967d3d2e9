/*
 * Serializable export payload pairing a schema version, stored under the serial name
 * schema_version, with the exported session.
 */
package ru.ixnorix.pair.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExportResponseDto(
    @SerialName("schema_version") val schemaVersion: Int,
    val session: SessionExportDto,
)
