/*
 * An identified piece of text, marked as sensitive or not.
 */
package ru.ixnorix.pair.data.model

data class DecisionDomain(
  val id: String,
  val text: String,
  val sensitive: Boolean
)
