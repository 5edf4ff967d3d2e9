/*
 * Carries a session's id, role, optional pair code and an expiry that, unlike the export's, is
 * never null.
 */
package ru.ixnorix.pair.data.model

data class SessionInfo(
  val sessionId: String,
  val role: SessionRole,
  val pairCode: String?,
  val expiresAt: String,
)
