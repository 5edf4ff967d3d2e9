/*
 * Pairs session details with whether terms and processing were accepted.
 */
package ru.ixnorix.pair.data.model

data class AuthStatus(
  val session: AuthSessionInfo,
  val termsAccepted: Boolean,
  val processingAccepted: Boolean
)
