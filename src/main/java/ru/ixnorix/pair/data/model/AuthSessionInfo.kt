/*
 * Describes a session: expiry kept as a string, phone hint, provider names.
 */
package ru.ixnorix.pair.data.model

data class AuthSessionInfo(
  val expiresAt: String,
  val phoneHint: String,
  val providers: Set<String>
)
