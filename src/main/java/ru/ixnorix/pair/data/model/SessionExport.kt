/*
 * Holds one session's full exported record: role, consent flags, timestamps held as plain strings,
 * and answers and profile as raw JSON objects, with most fields nullable.
 */
package ru.ixnorix.pair.data.model

import kotlinx.serialization.json.JsonObject

data class SessionExport(
  val id: String,
  val pairCode: String?,
  val role: SessionRole,
  val name: String?,
  val consentProcessing: Boolean,
  val consentSensitive: Boolean,
  val consentVersion: String?,
  val consentedAt: String?,
  val createdAt: String,
  val expiresAt: String?,
  val answers: JsonObject?,
  val profile: JsonObject?,
)
