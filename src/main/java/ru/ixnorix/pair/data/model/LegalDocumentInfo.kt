/*
 * A legal document's version, SHA-256 hash string and URL, unvalidated here.
 */
package ru.ixnorix.pair.data.model

data class LegalDocumentInfo(
  val version: String,
  val sha256: String,
  val url: String
)
