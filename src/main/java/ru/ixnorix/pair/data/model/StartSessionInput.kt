/*
 * Only mode and consentProcessing must be given; name and pairCode default to null, and
 * consentSensitive to false.
 */
package ru.ixnorix.pair.data.model

data class StartSessionInput(
  val mode: StartMode,
  val name: String? = null,
  val pairCode: String? = null,
  val consentProcessing: Boolean,
  val consentSensitive: Boolean = false,
)
