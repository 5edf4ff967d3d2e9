/*
 * Wraps an exported session with an integer schema version number.
 */
package ru.ixnorix.pair.data.model

data class ExportPayload(
  val schemaVersion: Int,
  val session: SessionExport
)
