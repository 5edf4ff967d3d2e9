/*
 * A pending phone challenge: id, expiry string, retry delay, phone hint.
 */
package ru.ixnorix.pair.data.model

data class PhoneChallenge(
  val challengeId: String,
  val expiresAt: String,
  val retryAfterSeconds: Long,
  val phoneHint: String
)
