/*
 * Two flags telling which sign-in providers are enabled or available.
 */
package ru.ixnorix.pair.data.model

data class AuthProviderInfo(
  val phoneEnabled: Boolean,
  val sberMetadataAvailable: Boolean
)
