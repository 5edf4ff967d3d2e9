/*
 * Holds authentication settings: on/off flags, session length in days, provider details and
 * optional legal documents.
 */
package ru.ixnorix.pair.data.model

data class AuthConfig(
  val enabled: Boolean,
  val authRequired: Boolean,
  val sessionDays: Int,
  val providers: AuthProviderInfo,
  val legalDocumentsReady: Boolean,
  val terms: LegalDocumentInfo?,
  val processing: LegalDocumentInfo?,
  val sensitiveDomainEnabled: Boolean
)
